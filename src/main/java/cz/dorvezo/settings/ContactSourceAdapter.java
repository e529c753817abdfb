/*
 * Renders contact sources as rows of a draggable settings list and lets each row sign in to or out
 * of its source. When an item holder is created, a login-status view is inflated into its login
 * container. On each bind, the description of the "dav" and "ws" rows is refreshed from GuiContext
 * settings, and the login control is shown or hidden. A visible control carries the source key in
 * its view tag. The click handler reads that tag to log in at once or, when already logged in, to
 * confirm before logging out.
 */
package cz.dorvezo.settings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import cz.dorvezo.content.GuiContext;
import cz.dorvezo.forms.widget.ContactSourcesWidget;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.contacts.ContactSource;
import cz.dorvezo.libsoftphone.contacts.LoginState;
import cz.dorvezo.libsoftphone.internal.ContactsUtil;
import cz.dorvezo.theme.Theme;
import cz.dorvezo.util.Util;
import cz.dorvezo.util.ViewUtil;

public class ContactSourceAdapter extends ItemAdapter {

    private final Context mContext;

    public ContactSourceAdapter(Context context, OnDragStartListener dragStartListener, String title, String footer, DraggableAdapter.ItemClickedListener listener) {
        super(context, dragStartListener, title, footer, listener);
        this.mContext = context;
    }

    @Override
    public void onBindViewHolder(DraggableAdapter.BaseViewHolder holder, int position) {
        // The base class binds the common parts first. This method only adds contact-source
        // details for item rows.
        super.onBindViewHolder(holder, position);
        // The cast assumes rows of TYPE_ITEM are built by createItemViewHolder.
        if(getItemViewType(position) == TYPE_ITEM) {
            ContactSourceViewHolder vh = (ContactSourceViewHolder) holder;
            fixItemLoginStatus(vh, position);
            // The item's value is the contact source key. fixItemLoginStatus also passes it to
            // ContactSource.from. Keys other than "dav" and "ws" keep whatever description the
            // base binding set.
            String key = mItems.get(position).data.getValue();
            switch(key) {
                case "dav":
                    // An empty principal URL means CardDAV is not set up, so the row shows a red
                    // "configuration needed" note.
                    if(TextUtils.isEmpty(GuiContext.instance().cardDavPrincipalUrl.get())) {
                        vh.descriptionView.setText(R.string.configuration_needed);
                        vh.descriptionView.setTextColor(Color.RED);
                    }
                    else {
                        // The colour is reset here because holders are recycled. A row that was
                        // once shown red would otherwise stay red after being configured.
                        vh.descriptionView.setTextColor(ContextCompat.getColor(mContext, R.color.secondary_text_color));
                        StringBuilder sb = new StringBuilder();
                        if(!TextUtils.isEmpty(GuiContext.instance().cardDavUsername.get())) {
                            // With username "alice", the text becomes "alice@" followed by
                            // whatever Util.getDomainFromUri returns for the principal URL.
                            // Without a username, only that domain is shown.
                            sb.append(GuiContext.instance().cardDavUsername.get()).append("@");
                        }
                        sb.append(Util.getDomainFromUri(GuiContext.instance().cardDavPrincipalUrl.get()));
                        vh.descriptionView.setText(sb.toString());
                    }
                    break;

                case "ws":
                    if(TextUtils.isEmpty(GuiContext.instance().wsContactsUrl.get())) {
                        vh.descriptionView.setText(R.string.configuration_needed);
                        vh.descriptionView.setTextColor(Color.RED);
                    }
                    else {
                        vh.descriptionView.setTextColor(ContextCompat.getColor(mContext, R.color.secondary_text_color));

                        String wsDescription = mContext.getString(R.string.dorvezo_contact_source_webservice);
                        // A non-empty string resource takes precedence. The domain of the
                        // web-service URL is shown only when that resource is empty.
                        if (!TextUtils.isEmpty(wsDescription)) {
                            vh.descriptionView.setText(wsDescription);
                        }
                        else {
                            vh.descriptionView.setText(Util.getDomainFromUri(GuiContext.instance().wsContactsUrl.get()));
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected DraggableAdapter.DraggableViewHolder createItemViewHolder(View itemView) {
        FrameLayout flContainer = itemView.findViewById(R.id.login_container);
        // The view is inflated with no parent, so the XML root's layout params are not applied. It
        // is then added into the container.
        flContainer.addView(LayoutInflater.from(getContext()).inflate(R.layout.contact_source_login_status, null));
        return new ContactSourceViewHolder(itemView);
    }

    /**
     * Makes sure that login status indicator is displayed and correct.
     * <p>
     * Sets the contact source login state and the tag used by the click listener, which handles login/logout of the ContactSource.
     */
    private void fixItemLoginStatus(ContactSourceViewHolder viewHolder, int pos) {
        // If the layout has no login_status view, nothing changes here, including the control's
        // visibility and tag.
        if (viewHolder.mLoginStatusTextView != null) {
            // evaluate if login status view is to be displayed
            // by forms
            if (((ContactSourcesWidget.Item) mItems.get(pos).data).isShowLoginStatus()) {
                final String contactSourceKey = mItems.get(pos).data.getValue();
                ContactSource contactSource = ContactSource.from(contactSourceKey);
                // LoggedOut shows the sign-in label and login icon. Every other state shows
                // sign-out.
                LoginState loginState = ContactsUtil.getLoginState(contactSource);
                viewHolder.mLoginStatusTextView.setText(loginState == LoginState.LoggedOut ?
                        R.string.source_sign_in : R.string.source_sign_out);
                Drawable icon = Theme.getDrawable(loginState == LoginState.LoggedOut ? "@ic_login" : "@ic_logout");
                viewHolder.mLoginStatusTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                viewHolder.mLoginView.setVisibility(View.VISIBLE);
                // This tag is the only input handleLogin uses to find the source.
                viewHolder.mLoginView.setTag(contactSourceKey);
                // listener is applied to login status view
                return;
            }

            // login status view is invisible and does not listen for click
            viewHolder.mLoginView.setTag(null);
            // Clearing the tag and hiding the view together keep a recycled holder from acting on
            // a previous row's source.
            viewHolder.mLoginView.setVisibility(View.GONE);
        }
    }

    private void handleLogin(View loginView) {
        // The login state is read again at click time rather than taken from bind time. A label
        // that has gone stale since binding still leads to the right action.
        String contactSourceKey = (String) loginView.getTag();
        if (contactSourceKey != null) {
            final ContactSource source = ContactSource.from(contactSourceKey);
            if (ContactsUtil.getLoginState(source) == LoginState.LoggedOut) {
                ContactsUtil.logIn(source);
            } else {
                // Logging out needs confirmation; logging in starts at once. OK logs out and
                // dismisses the dialog, and Cancel only dismisses it.
                AlertDialog signOutDialog = new AlertDialog.Builder(loginView.getContext())
                        .setTitle(R.string.source_sign_out)
                        .setMessage(R.string.source_sign_out_msg)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            ContactsUtil.logOut(source);
                            dialog.dismiss();
                        })
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                        .create();
                ViewUtil.setDialogShowListener(signOutDialog);
                signOutDialog.show();
            }
        }
    }

    public class ContactSourceViewHolder extends DraggableAdapter.DraggableViewHolder {
        private View mLoginView;
        private TextView mLoginStatusTextView;

        public ContactSourceViewHolder(View v) {
            super(v);
            mLoginView = v.findViewById(R.id.login_container);
            mLoginStatusTextView = v.findViewById(R.id.login_status);

            // The listener is attached once per holder. Per-row data reaches it only through the
            // view tag set on each bind.
            mLoginView.setOnClickListener(loginView -> handleLogin(loginView));
        }
    }
}
