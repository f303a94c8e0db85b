/*
 * Leaf node of the condition tree: evaluate gathers each detail's stored matched flag and combines
 * them with this group's operator and negation.
 */
package app.ads.targeting;

import java.util.ArrayList;
import java.util.List;

final class DetailGroup extends Condition {
    private ArrayList details;

    DetailGroup() {
        details = new ArrayList();
    }

    @Override
    final Boolean evaluate() {
        List childStatus = new ArrayList();
        for (ConditionDetail cd : (ArrayList<ConditionDetail>) details) {
            childStatus.add(cd.matched);
        }
        return combine(childStatus);
    }

    final void addDetail(ConditionDetail cd) {
        details.add(cd);
    }
}
