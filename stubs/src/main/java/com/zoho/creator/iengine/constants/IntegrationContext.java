// Stand-in for the platform's integration-engine IntegrationContext: the task a connection is made for (Connection_Details.CONTEXT).
package com.zoho.creator.iengine.constants;

public class IntegrationContext {

	public enum TaskService {
		PAYMENT_WORKFLOW(1), BOOKINGS(2);

		private final int value;

		TaskService(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
