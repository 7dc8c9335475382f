package com.stericson.RootTools;

/**
 * Stand-in for RootTools 2.x's Command: a shell command line and its exit code once finished.
 */
public abstract class Command {

    final int id;
    final String[] command;
    private int exitCode = -1;
    private boolean finished;

    protected Command(int id, String... command) {
        this.id = id;
        this.command = command;
    }

    public String getCommand() {
        StringBuilder builder = new StringBuilder();
        for (String line : command) {
            builder.append(line).append('\n');
        }
        return builder.toString();
    }

    public abstract void output(int id, String line);

    synchronized void finish(int exitCode) {
        this.exitCode = exitCode;
        this.finished = true;
        notifyAll();
    }

    public synchronized int exitCode() {
        return exitCode;
    }

    public synchronized void waitForFinish() throws InterruptedException {
        while (!finished) {
            wait();
        }
    }
}
