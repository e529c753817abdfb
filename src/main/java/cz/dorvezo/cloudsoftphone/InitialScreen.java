package cz.dorvezo.cloudsoftphone;

import cz.dorvezo.ali.Xml;
import cz.dorvezo.util.TroubleshootingSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * The initial screen's configuration, read from the asset initialScreen.xml.
 */
public class InitialScreen {
    public final Troubleshooting troubleshooting;

    public InitialScreen(Xml xml) {
        troubleshooting = new Troubleshooting(xml.getChild("troubleshooting"));
    }

    /**
     * What to do with a troubleshooting log: a default action and other allowed actions, each
     * with a mode (Off, Post, Email) and a target.
     */
    public static class Troubleshooting {
        private final Xml mXml;

        Troubleshooting(Xml xml) {
            mXml = xml;
        }

        public TroubleshootingSetting toTroubleshootingSetting() {
            final List<TroubleshootingSetting.ActionWithSelector> others = new ArrayList<>();
            if (mXml == null) return new TroubleshootingSetting(toAction(null), others);
            for (Xml other : mXml.getChildren("otherAction"))
                others.add(new TroubleshootingSetting.ActionWithSelector(toAction(other), other.getChildValue("selector")));
            return new TroubleshootingSetting(toAction(mXml.getChild("defaultAction")), others);
        }

        private static TroubleshootingSetting.Action toAction(Xml action) {
            if (action == null) return new TroubleshootingSetting.Action(TroubleshootingSetting.ActionMode.Off, null);
            return new TroubleshootingSetting.Action(
                    TroubleshootingSetting.ActionMode.valueOf(action.getChildValue("mode")), action.getChildValue("target"));
        }
    }
}
