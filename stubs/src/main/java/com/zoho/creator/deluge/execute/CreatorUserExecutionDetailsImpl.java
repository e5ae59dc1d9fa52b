// Stand-in for the platform's CreatorUserExecutionDetailsImpl: tells the execution-limit service whose daily limits are read (the signed-in user).
package com.zoho.creator.deluge.execute;

public class CreatorUserExecutionDetailsImpl {
}
