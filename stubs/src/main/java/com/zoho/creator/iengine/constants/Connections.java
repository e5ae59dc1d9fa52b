// Stand-in for the platform's integration-engine Connections constants: the system services the platform connects to itself.
package com.zoho.creator.iengine.constants;

public class Connections {

	/** A service with one platform-wide (system) connection: its service, connector and connection link names. */
	public enum SystemService {
		ZOHOCHECKOUT("zohocheckout", "zohocheckout", "zohocheckout_system");

		private final String serviceLinkName;
		private final String connectorLinkName;
		private final String connectionLinkName;

		SystemService(String serviceLinkName, String connectorLinkName, String connectionLinkName) {
			this.serviceLinkName = serviceLinkName;
			this.connectorLinkName = connectorLinkName;
			this.connectionLinkName = connectionLinkName;
		}

		public String getServiceLinkName() {
			return serviceLinkName;
		}

		public String getConnectorLinkName() {
			return connectorLinkName;
		}

		public String getConnectionLinkName() {
			return connectionLinkName;
		}

		/** The system service of that service link name; an unknown name throws IllegalArgumentException. */
		public static SystemService fromServiceLinkName(String serviceLinkName) {
			for (SystemService service : values()) {
				if (service.serviceLinkName.equals(serviceLinkName)) {
					return service;
				}
			}
			throw new IllegalArgumentException("Unknown system service " + serviceLinkName);
		}
	}

	/** An integration the platform runs over a system service's connection. */
	public enum SystemIntegration {
		ZOHOCHECKOUT(SystemService.ZOHOCHECKOUT);

		private final SystemService systemService;

		SystemIntegration(SystemService systemService) {
			this.systemService = systemService;
		}

		public SystemService getSystemService() {
			return systemService;
		}

		/** The integration over the system service of that service link name; an unknown name throws IllegalArgumentException. */
		public static SystemIntegration fromServiceLinkName(String serviceLinkName) {
			SystemService service = SystemService.fromServiceLinkName(serviceLinkName);
			for (SystemIntegration integration : values()) {
				if (integration.systemService == service) {
					return integration;
				}
			}
			throw new IllegalArgumentException("No system integration for " + serviceLinkName);
		}
	}
}
