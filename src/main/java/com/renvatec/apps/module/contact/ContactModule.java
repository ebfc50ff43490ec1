/*
 * Routes each ContactModel request to a single ContactView that is created lazily on the first
 * show request and reused for later show, hide and theme requests.
 */
package com.renvatec.apps.module.contact;

import com.renvatec.apps.framework.data.model.BaseModel;
import com.renvatec.apps.framework.module.base.BaseMod;
import com.renvatec.apps.module.contact.model.ContactModel;
import com.renvatec.apps.module.contact.view.ContactView;

public class ContactModule extends BaseMod {
	private ContactView contactView;

	public ContactModule(String name) {
		super(name);
	}

	@Override
	protected void onCreate(BaseModel model) {
		// Models of any other type are ignored.
		if (model instanceof ContactModel) {
			switch (((ContactModel) model).getRequestCode()) {
				// show
				case 0:
					// The view is built only once, so the remove-ads flag of later show requests
					// is never read again; hide and theme requests that arrive before any show do
					// nothing.
					if (contactView == null) {
						contactView = new ContactView(model.getActivity(),
								(((ContactModel) model).isRemoveAds()));
					}
					contactView.addParent(model.getContainerLayout());
					contactView.show();
					break;
				// hide
				case 1:
					if (contactView != null) {
						contactView.hide();
					}
					break;
				// change theme
				case 2:
					if (contactView != null) {
						contactView.changeTheme();
					}
					break;
				default:
					break;
			}
		}

	}

	@Override
	protected void onDestroy() {

	}

	@Override
	public void onReceiver(String from, BaseModel model) {

	}

}
