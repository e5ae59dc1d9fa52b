// Stand-in for the platform's RecordSet: a query's records, read in batches.
package com.zoho.creator.cpa.interfaces;

import java.util.Iterator;
import java.util.Optional;

public interface RecordSet {

	/** The records of the batch read last. */
	Iterator<Optional<Record>> getRecords();

	/** Reads the next batch; false when there are no more records. */
	boolean fillNextBatch() throws Exception;
}
