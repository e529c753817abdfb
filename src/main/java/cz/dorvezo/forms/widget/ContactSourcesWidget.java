package cz.dorvezo.forms.widget;

import cz.dorvezo.settings.ItemAdapter;

/**
 * The form widget that lists the contact sources.
 */
public final class ContactSourcesWidget {
    private ContactSourcesWidget() {}

    /**
     * A contact source row: its key ("dav", "ws", …), title, description and whether it shows
     * the source's login status.
     */
    public static class Item implements ItemAdapter.ItemData {
        private final String mValue;
        private final String mTitle;
        private final String mDescription;
        private final boolean mShowLoginStatus;

        public Item(String value, String title, String description, boolean showLoginStatus) {
            mValue = value;
            mTitle = title;
            mDescription = description;
            mShowLoginStatus = showLoginStatus;
        }

        @Override
        public String getValue() {
            return mValue;
        }

        @Override
        public String getTitle() {
            return mTitle;
        }

        @Override
        public String getDescription() {
            return mDescription;
        }

        public boolean isShowLoginStatus() {
            return mShowLoginStatus;
        }
    }
}
