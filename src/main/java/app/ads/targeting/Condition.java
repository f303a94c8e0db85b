/*
 * Base of a boolean condition tree; combine folds child results with the operator and negation
 * flag and caches the outcome in result.
 */
package app.ads.targeting;

import java.util.List;

abstract class Condition {
    String operator = null;
    Boolean negated = null;
    Boolean result = null;

    abstract Boolean evaluate();

    final Boolean combine(List childStatus) {
        if (childStatus.size() > 1) {
            // Any operator other than AND acts as OR; operator must be non-null once there are two
            // children.
            if (operator.equals("AND")) {
                result = !childStatus.contains(false);
            } else {
                result = childStatus.contains(true);
            }
        } else if (childStatus.size() == 1) {
            result = (Boolean) childStatus.get(0);
        } else {
            // An empty list is false and is not negated
            result = false;
            return result;
        }
        // One true child with negated true gives false.
        if (negated) {
            result = !result;
        }
        return result;
    }
}
