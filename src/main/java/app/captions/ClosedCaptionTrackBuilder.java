/*
 * Creates one text track per caption Format on an ExtractorOutput, in list order, and keeps each
 * track at the matching index of tracks. Entries stay null until createTracks runs. Each format
 * takes a fresh id from the TsPayloadReader.TrackIdGenerator: generateNewId is called before
 * getTrackId or getFormatId for that format.
 */
package app.captions;

import java.util.List;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.extractor.ts.TsPayloadReader;
import com.google.android.exoplayer2.util.Assertions;

/**
 * Creates closed caption tracks on an extractor output.
 */
public final class ClosedCaptionTrackBuilder {

  public final TrackOutput[] tracks;
  public final List<Format> formats;

  public ClosedCaptionTrackBuilder(List<Format> formats) {
    this.formats = formats;
    // Sized to the number of formats, so tracks and formats share indexes.
    tracks = new TrackOutput[formats.size()];
  }

  /**
   * Creates the tracks for the output to use.
   */
  public void createTracks(ExtractorOutput output, TsPayloadReader.TrackIdGenerator idGenerator) {
    for (int index = 0; index < tracks.length; index++) {
      idGenerator.generateNewId();
      TrackOutput trackOutput = output.track(idGenerator.getTrackId(), C.TRACK_TYPE_TEXT);
      Format format = formats.get(index);
      String mimeType = format.sampleMimeType;
      // Only CEA-608 and CEA-708 mime types are accepted; any other type makes checkArgument throw
      // IllegalArgumentException.
      Assertions.checkArgument("application/cea-608".equals(mimeType)
              || "application/cea-708".equals(mimeType),
          "Invalid closed caption mime type provided: " + mimeType);
      String formatId = format.id;
      // A format without an id gets the generator's format id for the track just created.
      if (formatId == null) {
        formatId = idGenerator.getFormatId();
      }
      // Only the id, mime type, selection flags, language, accessibility channel and
      // initialization data are copied; other fields of the input format are not carried over.
      Format.Builder builder = new Format.Builder();
      builder.setId(formatId);
      builder.setSampleMimeType(mimeType);
      builder.setSelectionFlags(format.selectionFlags);
      builder.setLanguage(format.language);
      builder.setAccessibilityChannel(format.accessibilityChannel);
      builder.setInitializationData(format.initializationData);
      trackOutput.format(builder.build());
      tracks[index] = trackOutput;
    }
  }
}
