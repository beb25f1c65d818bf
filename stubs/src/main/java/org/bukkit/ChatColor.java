// Stand-in for the Bukkit API, which no registry reachable here serves: only what PetProtect calls.
package org.bukkit;

public enum ChatColor
{
	GRAY('7'), RED('c'), GREEN('a'), YELLOW('e'), RESET('r');

	private final char code;

	ChatColor(char code)
	{
		this.code = code;
	}

	// Concatenated to a string, a colour gives the section sign and its code
	public String toString()
	{
		return "\u00A7" + code;
	}
}
