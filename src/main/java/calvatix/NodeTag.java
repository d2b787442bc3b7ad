package calvatix;

/**
 * What a MyTreeNode knows of its entry: the file type, the full file name and whether the node
 * is expanded.
 */
public class NodeTag {

    private FilesTree.FILE_TYPE fileType;
    private String fileName;
    private boolean expanded = false;

    public FilesTree.FILE_TYPE getFileType() {
        return fileType;
    }

    public void setFileType(FilesTree.FILE_TYPE fileType) {
        this.fileType = fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
