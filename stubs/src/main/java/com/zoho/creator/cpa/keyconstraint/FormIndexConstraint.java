// Stand-in for the platform's FormIndexConstraint: an index or constraint to put on a form.
package com.zoho.creator.cpa.keyconstraint;

public abstract class FormIndexConstraint {
}
