// Stand-in for the platform's AI agent tool: a function the agent may call, with its parameters.
package com.zoho.creator.ai.agent.meta;

import java.util.List;

public class AITool {

	private Long aiToolId;
	private String linkname;
	private final String name;
	private final String description;
	private final Integer status;
	private final Long referenceFunctionId;
	private final String referenceFunctionName;
	private final List<AIToolParameter> parameters;

	public AITool(Long aiToolId, String name, String linkname, String description, Integer status, Long referenceFunctionId,
			String referenceFunctionName, List<AIToolParameter> parameters) {
		this.aiToolId = aiToolId;
		this.name = name;
		this.linkname = linkname;
		this.description = description;
		this.status = status;
		this.referenceFunctionId = referenceFunctionId;
		this.referenceFunctionName = referenceFunctionName;
		this.parameters = parameters;
	}

	public Long getAIToolId() {
		return aiToolId;
	}

	public void setAIToolId(Long aiToolId) {
		this.aiToolId = aiToolId;
	}

	public String getLinkname() {
		return linkname;
	}

	public void setLinkname(String linkname) {
		this.linkname = linkname;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public Integer getStatus() {
		return status;
	}

	public Long getReferenceFunctionId() {
		return referenceFunctionId;
	}

	public String getReferenceFunctionName() {
		return referenceFunctionName;
	}

	public List<AIToolParameter> getParameters() {
		return parameters;
	}

	public static class AIToolParameter {

		private final Long paramId;
		private final String paramName;
		private final String description;

		public AIToolParameter(Long paramId, String paramName, String description) {
			this.paramId = paramId;
			this.paramName = paramName;
			this.description = description;
		}

		public Long getParamId() {
			return paramId;
		}

		public String getParamName() {
			return paramName;
		}

		public String getDescription() {
			return description;
		}
	}
}
