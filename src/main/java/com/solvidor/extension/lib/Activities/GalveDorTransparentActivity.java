/*
 * Inherits all blocked-list behavior unchanged; startRemoveNumber launches this subclass.
 */
package com.solvidor.extension.lib.Activities;

public class GalveDorTransparentActivity extends GalveDorActivity {
}
