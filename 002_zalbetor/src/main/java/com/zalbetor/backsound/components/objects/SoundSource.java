package com.zalbetor.backsound.components.objects;

import org.json.JSONObject;

import java.io.File;
import java.net.URL;

/*
A sound source for BackSound!, either a local file or a streamed URL:
 - isSourceLocal()          true if a local file is set,
 - isSourceStreamed()       true if a URL is set,
 - isSoundSourceOffline()   true if a local file is set
*/

public class SoundSource {
    private  File         file;
    private  URL          url;
    
    public SoundSource(File file, URL url) {
        this.file = file;
        this.url = url;
    }
    
    public
    boolean isSourceLocal() {
        return this.file != null;
    }
    
    public
    boolean isSourceStreamed() {
        return this.url != null;
    }

    public
    File getFile() {
        return file;
    }
    
    @Override
    public
    boolean equals(Object obj) {
        if (obj == null || !(obj instanceof SoundSource)) {
            return false;
        }
        SoundSource o = (SoundSource)obj;
        if (this.isSourceStreamed()) {
            return this.getUrl() != null ? this.getUrl().equals(o.getUrl()) : false;
        } else {
            return this.getFile() != null ? this.getFile().equals(o.getFile()) : false;
        }
    }

    @Override
    public
    int hashCode() {
      int hash = 7;
      hash = 83 * hash + (this.file != null ? this.file.hashCode() : 0);
      hash = 83 * hash + (this.url != null ? this.url.hashCode() : 0);
      return hash;
    }

    public
    void setFile(File file) {
        this.file = file;
    }

    public
    URL getUrl() {
        return url;
    }

    public
    void setUrl(URL url) {
        this.url = url;
    }
    
    public
    boolean isSoundSourceOffline() {
        return this.file != null;
    }
    
    /**
     * The precious method for exporting the SoundSource to everyday land-filled File object.
     * For a SoundSource either Online or Offline there should be a File object to take its place.
     * In case of an online streamed file, for example, the name will be taken from the URL object.
     * @return  A File object for the SoundSource object
     */
    public
    File asFile() {
        if (file != null) {
            return file;
        } else 
        if (url != null) {
            String filename;
            filename = url.getFile();
            return new File(filename);
        }
        return null;
    }
    
    /**
     * getFileName method that will return the name of the file for this SoundSource,
     * by checking if offline or online.
     * @return A string with the filename.
     */
    public
    String getFileName() {
        if (file != null) {
            return file.getName();
        } else if (url != null) {
            String nm = url.getFile();
            // Now check to remove the path in case of stream
            if(nm.contains("/")) {
                nm = nm.substring(nm.lastIndexOf("/")+1);
            }
            // Now check to replace the escape sequences with normal characters
            // In this case, of now only the space escape sequence %20
            nm = nm.replace("%20", " ");
            return nm;
        }
        return "";
    }
    
    @Override
    public
    String toString() {
        String rez = "SoundSource: ";
        rez += "(File=";
        if (file != null) {
            rez += file.toString();
        } else {
            rez += "null";
        }
        rez += ", URL=";
        if (url != null) {
            rez += url.toString();
        } else {
            rez += "null";
        }
        rez += ")";
        return rez;
    }
    
    public
    JSONObject toJSON() {
        JSONObject json = new JSONObject();
        if (this.file != null) {
            json.put("file", this.file.getAbsolutePath());
        }
        if (this.url != null) {
            json.put("url", this.url.toString());
        }
        return json;
    }
    
    /**
     * A static method to return a SoundSource object from a JSONObject.
     * If a data error exists returns the basic empty SoundSource object.
     * @param json  The JSONObject to extract the SoundSource
     * @return  a SoundSource object
     */
    public static
    SoundSource fromJSON(JSONObject json) {
        SoundSource ss = new SoundSource(null, null);
        try {
            if (json != null) {
                if (json.has("file")) {
                    ss.setFile(new File(json.getString("file")));
                }
                if (json.has("url")) {
                    ss.setUrl(new URL(json.getString("url")));
                }
            }
        } catch(Exception e) { e.printStackTrace(); }
        // DO A SAFE RETURN
        return ss;
    }
    
}
