// Stand-in for the platform's script GenerationUtil: writes generated script lines into a buffer, nested blocks indented.
package com.adventnet.appcreator.gensrc.util;

import java.util.Vector;

public class GenerationUtil {

	/** Appends each line of the vector on its own line, indented by tabs; a nested vector is a block one level deeper. */
	public static void generateBufferFromVector(StringBuffer buffer, Vector<?> lines, int indent) {
		for (Object line : lines) {
			if (line instanceof Vector) {
				generateBufferFromVector(buffer, (Vector<?>) line, indent + 1);
			} else {
				buffer.append("\t".repeat(Math.max(indent, 0))).append(line).append('\n');
			}
		}
	}
}
