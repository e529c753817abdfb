/*
 * Tests how rule actions and conditions are looked up by type number or name, what text they
 * produce from their parameter, and how RuleSelectionDialog lists them. The first two tests call
 * the Kotlin companion lookups directly and compare classes, type lists, titles and descriptions.
 * The dialog test shows a dialog in a recording Host activity through the show helper. It then
 * lays out the dialog's RecyclerView, clicks a row, and checks the rule handed back to the host
 * and that the dialog goes away.
 */
package cz.dorvezo.data.nrewrite;

import static cz.dorvezo.TestApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.dorvezo.app.Activity;
import cz.dorvezo.forms.activity.RuleSelectionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RuleItemTest {

    /**
     * Activity that receives the dialog's choice; the dialog reports a tap by calling
     * onRuleSelected on this host, so selected holds the last rule picked or null if none was.
     */
    public static class Host extends Activity implements RuleSelectionDialog.DialogInterface {
        RuleItem selected;

        @Override
        public void onRuleSelected(RuleItem ruleItem) {
            selected = ruleItem;
        }
    }

    @Test
    public void namesAndTypesMapToRuleItems() {
        // Lookups take either a keyword or a decimal type string; an unknown number, an empty
        // string or null gives null rather than throwing.
        assertEquals(RuleAction.ReplaceWith.class, RuleAction.Companion.fromString("replace").getClass());
        assertEquals(RuleAction.DialAction.class, RuleAction.Companion.fromString("8").getClass());
        assertNull(RuleAction.Companion.fromString("5"));
        assertNull(RuleAction.Companion.fromString(""));
        assertNull(RuleAction.Companion.fromString(null));
        assertNull(RuleAction.Companion.fromType(15));
        assertEquals(RuleCondition.Equals.class, RuleCondition.Companion.fromString("3").getClass());
        assertEquals(RuleCondition.SSID.class, RuleCondition.Companion.fromString("ssid").getClass());
        assertNull(RuleCondition.Companion.fromString("abc"));
        assertNull(RuleCondition.Companion.fromType(0));

        // Type 5 is skipped in the action list, matching fromString("5") returning null above;
        // conditions run 1 to 10 without a gap.
        assertEquals(List.of(1, 2, 3, 4, 6, 7, 8, 9, 10, 11, 12, 13, 14),
                RuleAction.Companion.getAllActions().stream().map(RuleItem::getType).collect(Collectors.toList()));
        List<RuleCondition> conditions = RuleCondition.Companion.getAllConditions();
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), conditions.stream().map(RuleItem::getType).collect(Collectors.toList()));
        assertEquals("Starts with", conditions.get(0).getTitle());
        assertEquals("Prefix", conditions.get(0).getParam().getPrefixHint());
    }

    @Test
    public void contentDescriptionAndParam() {
        RuleAction prepend = RuleAction.Companion.fromType(2);
        prepend.setParam("00");
        // Prepend (type 2) with parameter "00" describes itself as "+_00".
        assertEquals("+_00", prepend.getContentDescription());
        assertEquals("Prefix", prepend.getParam().getPrefixHint());

        RuleAction forward = RuleAction.Companion.fromType(11);
        forward.setParam("123");
        assertEquals("forwardCall = 123", forward.getContentDescription());

        RuleAction next = RuleAction.Companion.fromType(4);
        // Type 4 takes no parameter, so setParam is ignored: getParam stays null and the
        // description is only the rule name.
        next.setParam("x");
        assertNull(next.getParam());
        assertEquals("next", next.getContentDescription());
    }

    @Test
    public void selectionDialogListsMappedRulesAndReportsTheTap() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // Ids 2, 5 and 11 are passed, but only two rows appear because 5 maps to no action and is
        // dropped.
        RuleSelectionDialog dialog = show(host, RuleSelectionDialog.ACTION, 2, 5, 11);
        RecyclerView list = dialog.requireView().findViewById(cz.dorvezo.gui.R.id.rule_item_list);
        assertEquals("Action type", ((TextView) dialog.requireView().findViewById(cz.dorvezo.gui.R.id.title)).getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        // Robolectric does not lay out the list by itself; without measure and layout getChildAt
        // returns no rows to read or click.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("Forward call", ((TextView) list.getChildAt(1)).getText().toString());
        // Row 1 is type 11, the ForwardCall action; idle lets the click's callback reach the host
        // before the assertion.
        list.getChildAt(1).performClick();
        idle();
        assertSame(RuleAction.ForwardCall.class, host.selected.getClass());
        host.getSupportFragmentManager().executePendingTransactions();
        assertFalse(dialog.isAdded());

        // With no ids the condition dialog has nothing to list and dismisses itself, so it is no
        // longer added once pending transactions run.
        RuleSelectionDialog empty = show(host, RuleSelectionDialog.CONDITION);
        host.getSupportFragmentManager().executePendingTransactions();
        assertFalse(empty.isAdded());
    }

    private static RuleSelectionDialog show(Host host, int type, Integer... ids) {
        RuleSelectionDialog dialog = new RuleSelectionDialog();
        Bundle arguments = new Bundle();
        arguments.putInt(RuleSelectionDialog.TYPE_EXTRA, type);
        arguments.putIntegerArrayList(RuleSelectionDialog.ITEMS_EXTRA, new ArrayList<>(List.of(ids)));
        dialog.setArguments(arguments);
        dialog.show(host.getSupportFragmentManager(), "rules");
        host.getSupportFragmentManager().executePendingTransactions();
        idle();
        return dialog;
    }
}
