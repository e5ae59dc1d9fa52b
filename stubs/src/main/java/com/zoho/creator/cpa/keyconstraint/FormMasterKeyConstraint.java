// Stand-in for the platform's FormMasterKeyConstraint: the unique key that identifies a form's records.
package com.zoho.creator.cpa.keyconstraint;

public class FormMasterKeyConstraint extends FormUKConstraint {
}
