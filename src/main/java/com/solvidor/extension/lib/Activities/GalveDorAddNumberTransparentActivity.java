/*
 * Inherits all add-number behavior unchanged; startTransparent launches this subclass.
 */
package com.solvidor.extension.lib.Activities;

public class GalveDorAddNumberTransparentActivity extends GalveDorAddNumberActivity {
}
