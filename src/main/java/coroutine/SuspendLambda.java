package coroutine;

import coroutines.Continuation;

import functions.LambdaRenderer;

import runtime.Intrinsics;

/**
 * Suspend lambda that reports the arity given at construction through FunctionBase.
 */
public abstract class SuspendLambda extends ContinuationImpl implements functions.FunctionBase<Object> {
    private final int arity;

    @Override // java.lang.Object
    public String toString() {
        // Without a completion it is rendered as a lambda; once a completion is set, the inherited
        // text is used.
        if (getCompletion() == null) {
            String rendered = LambdaRenderer.factory.renderLambdaToString(this);
            Intrinsics.checkNotNullExpressionValue(rendered, "renderLambdaToString(this)");
            return rendered;
        }
        return super.toString();
    }

    public SuspendLambda(int i) {
        this(i, null);
    }

    public SuspendLambda(int i, Continuation<Object> continuation) {
        super(continuation);
        this.arity = i;
    }

    @Override // functions.FunctionBase
    public int getArity() {
        return this.arity;
    }
}
