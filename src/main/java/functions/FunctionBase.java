package functions;

/**
 * A function object that reports how many arguments it takes.
 */
public interface FunctionBase<R> {
    /**
     * This is the parameter count that LambdaRenderer prints when no interface can be named.
     */
    int getArity();
}
