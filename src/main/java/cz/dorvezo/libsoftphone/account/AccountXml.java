package cz.dorvezo.libsoftphone.account;

import cz.dorvezo.ali.Xml;

/**
 * An account element of the provisioning: children id, title and type.
 */
public class AccountXml {
    private final Xml mXml;

    public AccountXml(Xml xml) {
        mXml = xml;
    }

    public Xml getXml() {
        return mXml;
    }

    public String getId() {
        return mXml.getChildValue("id");
    }

    public String getTypeId() {
        return mXml.getChildValue("type");
    }
}
