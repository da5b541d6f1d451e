/*
 * Holds the single menu id main_menu, which is above every LayoutIds and ViewIds value.
 */
package app.resources;

public abstract class MenuIds 
{
	public static int main_menu = 2131558400;
}
