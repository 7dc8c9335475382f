/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.obrono.gcloudbackup;

class GCloudApp_ComponentTreeDeps {
}
