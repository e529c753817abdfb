package cz.dorvezo.forms.action;

import cz.dorvezo.ali.Json;
import cz.dorvezo.ali.Log;

/**
 * An action of a form, configured by its JSON object.
 */
public abstract class Action {
    protected final Json.Dict mDict;

    public Action(Json.Dict dict) {
        mDict = dict;
    }

    public static Log createLog(Class<?> clazz) {
        return new Log(clazz);
    }

    public abstract void perform();
}
