// Stand-in for the platform's Zoho One handler of the bookings service: moves a bookings client account to a new owner.
package com.zoho.creator.service.handler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.appcreator.stubs.CallRecorder;
import com.zoho.zohoone.vo.ZohoOneAccountMember;

public class ZohoBookingsOneHandler {

	/**
	 * Makes the member the owner (Account.OWNER_ZUID) of the client account of the scope; throws when the scope has
	 * no client account. The Zoho One request and account, when given, are not needed for that.
	 */
	public void changeOwner(Object zohoOneRequest, Long clientScopeId, ZohoOneAccountMember newOwner, Object zohoOneAccount) throws DataAccessException {
		DataObject accounts = DataAccess.get("Account", new Criteria(new Column("Account", "SCOPE_ZAID"), clientScopeId, 0));
		Row account = accounts.getRow("Account");
		if (account == null) {
			throw new IllegalArgumentException("No bookings client account for scope " + clientScopeId);
		}
		account.set("OWNER_ZUID", newOwner.getZuid());
		accounts.updateRow(account);
		DataAccess.update(accounts);
		CallRecorder.record("ZohoBookingsOne", "changeOwner", clientScopeId, newOwner.getZuid());
	}
}
