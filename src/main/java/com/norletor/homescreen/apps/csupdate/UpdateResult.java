/*
 * Carries two flags telling whether a web-apps database update succeeded and changed anything.
 */
package com.norletor.homescreen.apps.csupdate;

public class UpdateResult {
    public boolean updateSuccess = false;
    public boolean appUpdated = false;

    public UpdateResult(){

    }
}
