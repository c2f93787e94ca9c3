// Stand-in for Umeng's update answer; the stand-in update check never finds a newer version,
// so no answer carries one.
package com.umeng.update;

public class UpdateResponse {
}
