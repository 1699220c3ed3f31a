/*
 * Base for suspend lambdas: a ContinuationImpl that also reports its declared arity as a
 * FunctionBase.
 */
package coroutine;

import coroutines.Continuation;

import functions.FunctionBase;
import functions.LambdaRenderer;

import runtime.Intrinsics;

public abstract class SuspendLambda extends ContinuationImpl implements FunctionBase<Object> {
    private final int arity;

    @Override
    public String toString() {
        // With no completion, the lambda is rendered by LambdaRenderer.factory; with a completion,
        // BaseContinuation's toString is used instead.
        if (getCompletion() == null) {
            String rendered = LambdaRenderer.factory.renderLambdaToString(this);
            Intrinsics.checkNotNullExpressionValue(rendered, "renderLambdaToString(this)");
            return rendered;
        }
        return super.toString();
    }

    public SuspendLambda(int arity) {
        this(arity, null);
    }

    /**
     * The arity is fixed at construction and is read only through getArity.
     */
    public SuspendLambda(int arity, Continuation<Object> continuation) {
        super(continuation);
        this.arity = arity;
    }

    @Override
    public int getArity() {
        return this.arity;
    }
}
