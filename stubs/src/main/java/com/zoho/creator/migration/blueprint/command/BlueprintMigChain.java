// Stand-in for the platform's BlueprintMigChain: runs the commands that finish a blueprint V2 migration, in order.
package com.zoho.creator.migration.blueprint.command;

import com.zoho.creator.migration.blueprint.runner.BlueprintFieldMigration;

import java.util.ArrayList;
import java.util.List;

public class BlueprintMigChain {

	/** One step run after the migration, on what the migration recorded. */
	public interface Command {
		void execute(BlueprintFieldMigration.MigrationContext context) throws Exception;
	}

	private final List<Command> commands = new ArrayList<>();

	public void addCommand(Command command) {
		commands.add(command);
	}

	public void execute(BlueprintFieldMigration.MigrationContext context) throws Exception {
		for (Command command : commands) {
			command.execute(context);
		}
	}
}
