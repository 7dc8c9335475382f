package com.stericson.RootTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Stand-in for RootTools 2.x's Shell: runs each added command in a plain (not root) sh.
 */
public class Shell {

    public Command add(Command command) throws IOException {
        Process process = new ProcessBuilder("sh", "-c", command.getCommand()).redirectErrorStream(true).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                command.output(command.id, line);
            }
            command.finish(process.waitFor());
        } catch (InterruptedException e) {
            process.destroy();
            command.finish(-1);
            Thread.currentThread().interrupt();
        } finally {
            reader.close();
        }
        return command;
    }
}
