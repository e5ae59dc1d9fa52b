// Stand-in for the platform's integration-engine AppComponent: one component of an app (its id and kind) that refers to a connection.
package com.zoho.creator.iengine.constants;

public class AppComponent {

	/** The kinds of app component that can refer to a connection. */
	public enum Type {
		FORM, REPORT, PAGE, WORKFLOW, FUNCTION
	}

	private final Long id;
	private final Type type;

	public AppComponent(Long id, Type type) {
		this.id = id;
		this.type = type;
	}

	public Long getId() {
		return id;
	}

	public Type getType() {
		return type;
	}
}
