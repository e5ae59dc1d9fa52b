// Stand-in for the platform's CustomerRequestedDataFileDetailsApi: files of data a customer asked for, held in Customer_Requested_Data_File rows.
package com.adventnet.appcreator.customerrequesteddata;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.UUID;

public class CustomerRequestedDataFileDetailsApi {

	private final Long scopeId;
	private final String hashKey;

	private CustomerRequestedDataFileDetailsApi(Long scopeId, String hashKey) {
		this.scopeId = scopeId;
		this.hashKey = hashKey;
	}

	/** The file details of the scope's request that the hash key names. */
	public static CustomerRequestedDataFileDetailsApi getInstance(Long scopeId, String hashKey) {
		return new CustomerRequestedDataFileDetailsApi(scopeId, hashKey);
	}

	private Criteria criteria() {
		return new Criteria(new Column("Customer_Requested_Data_File", "SCOPE_ID"), scopeId, 0)
				.and(new Criteria(new Column("Customer_Requested_Data_File", "HASH_KEY"), hashKey, 0));
	}

	/** Stores the request's file (its file-store id and the address allowed to fetch it) under a new file key. */
	public void insertFileDetails(Long zfsFileId, String authEmailId) throws DataAccessException {
		DataObject dataObject = DataAccess.constructDataObject();
		Row row = new Row("Customer_Requested_Data_File");
		row.set("SCOPE_ID", scopeId);
		row.set("HASH_KEY", hashKey);
		row.set("FILE_KEY", UUID.randomUUID().toString().replace("-", ""));
		row.set("ZFS_FILE_ID", zfsFileId);
		row.set("AUTH_EMAIL_ID", authEmailId);
		row.set("CREATED_TIME", System.currentTimeMillis());
		dataObject.addRow(row);
		DataAccess.update(dataObject);
	}

	/** The key the stored file is fetched by; throws when the request has no file stored. */
	public String getFileKey() throws DataAccessException {
		Row row = DataAccess.get("Customer_Requested_Data_File", criteria()).getRow("Customer_Requested_Data_File");
		if (row == null) {
			throw new DataAccessException("No file stored for request " + hashKey + " of scope " + scopeId);
		}
		return (String) row.get("FILE_KEY");
	}
}
