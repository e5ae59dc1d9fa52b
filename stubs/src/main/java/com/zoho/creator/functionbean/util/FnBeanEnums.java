// Stand-in for the platform's FnBeanEnums: enums of the function bean.
package com.zoho.creator.functionbean.util;

public class FnBeanEnums {

	/** The usage bucket a count belongs to (USAGE_BUCKET; 1 is production). */
	public enum UsageBucket {
		PRODUCTION(1), STAGE(2), DEVELOPMENT(3);

		private final int bucketId;

		UsageBucket(int bucketId) {
			this.bucketId = bucketId;
		}

		public int getBucketId() {
			return bucketId;
		}

		public static UsageBucket fromBucketId(int bucketId) {
			for (UsageBucket bucket : values()) {
				if (bucket.bucketId == bucketId) {
					return bucket;
				}
			}
			throw new IllegalArgumentException("Unknown usage bucket " + bucketId);
		}
	}
}
