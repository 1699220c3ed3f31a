package functions;

import java.lang.reflect.Type;

/**
 * Renders a lambda as text: the function interface its class implements, else its arity.
 */
public class LambdaRenderer {
    public static final LambdaRenderer factory = new LambdaRenderer();

    public String renderLambdaToString(FunctionBase<?> lambda) {
        Type[] interfaces = lambda.getClass().getGenericInterfaces();
        // Only the first generic interface is used. A lambda of arity 2 that implements none
        // renders as "Function2".
        return interfaces.length > 0 ? interfaces[0].toString() : "Function" + lambda.getArity();
    }
}
