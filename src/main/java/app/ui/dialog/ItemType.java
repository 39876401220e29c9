/*
 * Declares four item kinds as enum constants: setting, add, talk and none.
 */
package app.ui.dialog;

public enum ItemType
{
	setting, add, talk, none
}
