package com.stericson.RootTools;

/**
 * Stand-in for RootTools 2.x's CommandCapture: a command whose output lines are collected.
 */
public class CommandCapture extends Command {

    private final StringBuilder output = new StringBuilder();

    public CommandCapture(int id, String... command) {
        super(id, command);
    }

    @Override
    public void output(int id, String line) {
        output.append(line).append('\n');
    }

    @Override
    public String toString() {
        return output.toString();
    }
}
