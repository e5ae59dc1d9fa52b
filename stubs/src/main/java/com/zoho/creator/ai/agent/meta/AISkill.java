// Stand-in for the platform's AI agent skill: its name, link name, instructions, status and tools.
package com.zoho.creator.ai.agent.meta;

import java.util.List;

public class AISkill {

	private final String name;
	private final String linkName;
	private final String instructions;
	private final Integer status;
	private final List<AITool> tools;

	public AISkill(String name, String linkName, String instructions, Integer status, List<AITool> tools) {
		this.name = name;
		this.linkName = linkName;
		this.instructions = instructions;
		this.status = status;
		this.tools = tools;
	}

	public String getAISkillName() {
		return name;
	}

	public String getAISkillLinkName() {
		return linkName;
	}

	public String getInstructions() {
		return instructions;
	}

	public Integer getStatus() {
		return status;
	}

	public List<AITool> getToolsList() {
		return tools;
	}
}
