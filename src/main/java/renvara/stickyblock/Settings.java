package renvara.stickyblock;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Reads and writes the plug-in's text files, one item a line.
 */
public class Settings {
        /**
         * Returns the file's text, or an empty text when it cannot be read.
         */
        public String getContents(File file) {
                try {
                        return new String(Files.readAllBytes(file.toPath()));
                } catch (IOException e) {
                        e.printStackTrace();
                        return "";
                }
        }
        public void setContents(File file, String contents) throws IOException {
                Files.write(file.toPath(), contents.getBytes());
        }
        /**
         * One item a line; an empty text gives an empty list.
         */
        public LinkedList<String> listFromString(String string) {
                if (string.isEmpty()) {
                        return new LinkedList<String>();
                }
                return new LinkedList<String>(Arrays.asList(string.split("\r?\n")));
        }
        public String stringFromList(LinkedList<?> list) {
                StringBuilder string = new StringBuilder();
                for (Object item : list) {
                        string.append(item).append("\n");
                }
                return string.toString();
        }
}
