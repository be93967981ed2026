// Stand-in for the platform's compare operators: the operator strings QFilter takes.
package kd.bos.orm.query;

public class QCP {

    public static final String equals = "=";

    public static final String in = "in";

    public static final String less_than_or_equals = "<=";
}
