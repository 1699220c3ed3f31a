/*
 * Lets the user drag the chosen photos into a new order in a four-column grid. Each drop moves the
 * item in the adapter and lowers InitLoaders.firstChangedIndex to the smaller of the two
 * positions, so frame rendering can start again from there. Done and Back both end the screen with
 * RESULT_OK.
 */
package com.bramerel.video.act;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SelectedImagesAdapter;

import com.renvifen.anniversaryvideomaker.photoslideshow.InitLoaders;
import com.renvifen.anniversaryvideomaker.photoslideshow.R;

/**
 * Re-orders (drag) and removes the chosen photos of a preview, in InitLoaders.images itself, and
 * hands back RESULT_OK so the preview makes its frames again.
 */
public class ReEditActivity extends AppCompatActivity {
    public InitLoaders loaders;
    public SelectedImagesAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reedit_compat);
        loaders = InitLoaders.instance;
        adapter = new SelectedImagesAdapter(this);
        RecyclerView grid = findViewById(R.id.gv_reedit_images);
        grid.setLayoutManager(new GridLayoutManager(this, 4));
        grid.setAdapter(adapter);
        new ItemTouchHelper(new DragCallback()).attachToRecyclerView(grid);
        findViewById(R.id.btn_reedit_done).setOnClickListener(new DoneClickListener());
    }

    @Override
    public void onBackPressed() {
        // The photos were changed in place, so Back hands them back like done.
        setResult(RESULT_OK);
        finish();
    }

    public class DragCallback extends ItemTouchHelper.Callback {
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Dragging is allowed in all four directions, as the list is a grid; no swipe
            // directions are given, so onSwiped is never reached.
            return ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
        }

        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returning true makes ItemTouchHelper call onMoved at each step, so the list is
            // rearranged as the finger passes each cell.
            return true;
        }

        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int from, RecyclerView.ViewHolder target, int to, int x, int y) {
            // For example, dragging the photo at 5 onto 2 sets firstChangedIndex to at most 2,
            // whatever it held before.
            adapter.moveItem(from, to);
            // The frames are kept only before the first photo that moved.
            loaders.firstChangedIndex = Math.min(loaders.firstChangedIndex, Math.min(from, to));
        }

        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    }

    public class DoneClickListener implements View.OnClickListener {
        public void onClick(View view) {
            // Done takes the same path as Back, so both hand back RESULT_OK in the same way.
            onBackPressed();
        }
    }
}
