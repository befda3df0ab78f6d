/*
 * Runs the chmod program in a new process without waiting; an IOException is only printed.
 */
package com.evlevio.bestpayclientlite.jar;

import java.io.IOException;

public class RunTimeHelper {
 
public static void chmod(String permission, String path) { 
try { 
String[] command = { "chmod", permission, path }; 
Runtime runtime = Runtime.getRuntime(); 
runtime.exec(command); 
} catch (IOException e) { 
e.printStackTrace(); 
}
}
}
