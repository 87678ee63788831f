/*
 * Maps short command codes to command words: each constant is an index into COMMANDS, so
 * COMMANDS[KICK] is "kick". Implementers also supply option, image and action handling.
 */
package app.ui;

import java.awt.Component;
import java.awt.Image;

public interface CommandTable {
	short WHEREIS = 0;
	short RESERVED_1 = 1;
	short PRIV = 2;
	short KICK = 3;
	short KICKIP = 4;
	short RESERVED_2 = 5;
	short BANIP = 6;
	short BANTIME = 7;
	short WHOIS = 8;
	short INFO = 9;

	void applyOptions(boolean bold, boolean italic, boolean large, int fontSize, int color);
	Image loadImage(String imageName, boolean transparent);
	void handleAction(Component c, int action, String text, int x, int y);

	/**
	 * Indices 1, 5, 16 and 29 hold empty strings; the array has 41 entries, so only the first ten
	 * have named constants.
	 */
	String[] COMMANDS = {
		"whereis",
		"",
		"priv",
		"kick",
		"kickip",
		"",
		"banip",
		"bantime",
		"whois",
		"info",
		"topic",
		"motd",
		"ignored",
		"join",
		"unban",
		"unbanip",
		"",
		"blue",
		"blueall",
		"ignore",
		"privall",
		"moderate",
		"moderateoff",
		"guest",
		"unguest",
		"guestoff",
		"newguest",
		"save",
		"alive",
		"",
		"msg",
		"help",
		"ignoreoff",
		"debug",
		"errors",
		"moderatehidden",
		"moderated",
		"exit",
		"quiz",
		"scores",
		"quizoff"
	};
}
