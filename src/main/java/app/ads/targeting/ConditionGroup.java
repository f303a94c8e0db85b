/*
 * Builds a condition tree from JSON and evaluates it. An object with a conditions array becomes a
 * ConditionGroup, and each entry is parsed recursively. An object with conditionDetails instead
 * becomes a DetailGroup: its details are checked against AppState right away, the group is
 * attached to the parent, and null is returned. Evaluation walks the children and folds their
 * results through combine. A JSON format error is logged and rethrown as an AdException.
 */
package app.ads.targeting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ConditionGroup extends Condition {
    private ArrayList children;

    ConditionGroup() {
        children = new ArrayList();
    }

    static ConditionGroup parse(JSONObject obj, ConditionGroup parent) throws AdException {
        ConditionGroup result = null;
        try {
            if (obj.has("conditions")) {
                result = new ConditionGroup();
                result.operator = obj.getString("operator");
                result.negated = obj.getBoolean("not");
                JSONArray subs = obj.getJSONArray("conditions");
                for (int i = 0; i < subs.length(); i++) {
                    // Leaf entries return null after adding their DetailGroup to result
                    // themselves, so only nested groups are added here.
                    ConditionGroup child = ConditionGroup.parse(subs.getJSONObject(i), result);
                    if (null != child) {
                        result.addChild(child);
                    }
                }
            } else if (obj.has("conditionDetails")) {
                DetailGroup dg = new DetailGroup();
                dg.operator = obj.getString("operator");
                dg.negated = obj.getBoolean("not");
                JSONArray details = obj.getJSONArray("conditionDetails");
                for (int i = 0; i < details.length(); i++) {
                    ConditionDetail cd = new ConditionDetail();
                    JSONObject detail = details.getJSONObject(i);
                    cd.matched = false;
                    Boolean contained = false;
                    // ct 1 asks the AppState instance, ct 2 uses the static name match; any other
                    // value leaves contained false.
                    switch (detail.getInt("ct")) {
                        case 1:
                            contained = AppState.getInstance().hasName(detail.getString("nm"));
                            break;
                        case 2:
                            contained = AppState.matchesName(detail.getString("nm"));
                            break;
                        default:
                            break;
                    }
                    Boolean op_contain = detail.getBoolean("contain");
                    // This matches whenever contained equals contain, so contained false with
                    // contain false also matches.
                    if ((contained && op_contain) || (contained == op_contain)) {
                        cd.matched = true;
                    }
                    // An action of false inverts the match.
                    if (!detail.getBoolean("action")) {
                        cd.matched = !cd.matched;
                    }
                    dg.addDetail(cd);
                }
                // parent must be non-null here, so a top-level object holding only
                // conditionDetails cannot be parsed.
                parent.addChild(dg);
            }
        } catch (JSONException e) {
            Logger.error("Ad targeting condition format error.", "parse");
            throw new AdException(ErrorCode.RESPONSE);
        }
        // Null for leaf objects and for objects with neither key.
        return result;
    }

    private void addChild(Condition condition) {
        children.add(condition);
    }

    @Override
    final Boolean evaluate() {
        List states = new ArrayList();
        for (Condition child : (ArrayList<Condition>) children) {
            states.add(child.evaluate());
        }
        return combine(states);
    }
}
