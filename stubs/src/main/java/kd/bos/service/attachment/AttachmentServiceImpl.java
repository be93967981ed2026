// Stand-in for the platform's attachment service: tells whether attachment paths are stored
// encrypted, read from the system property "attachment.path.encrypt" (unset: false).
package kd.bos.service.attachment;

public class AttachmentServiceImpl {

    public boolean isEncrptyPath() {
        return Boolean.getBoolean("attachment.path.encrypt");
    }
}
