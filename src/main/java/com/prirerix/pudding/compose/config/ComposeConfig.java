/*
 * Keeps one ComposeConfig, holding a ParagraphStyle, as JSON in the file given by AppContext.
 * getInstance loads it lazily on first call and caches it in a static field, so later calls return
 * the same object. Changes made through getParagraph stay in memory until save writes the whole
 * object back.
 */
package com.prirerix.pudding.compose.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import com.prirerix.pudding.model.AppContext;
import com.prirerix.pudding.model.Item;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class ComposeConfig extends Item {

    @SerializedName("paragraph")
    ParagraphStyle paragraph = new ParagraphStyle();

    ComposeConfig(String id){
        super(id);
    }

    /**
     * A missing file, a parse that throws, or a parse that yields null all fall back to a fresh
     * config with the given id; the id is not applied to a config read from the file.
     */
    static final ComposeConfig load(String id){
        File file = AppContext.getComposeConfigFile();
        if(!file.exists())
            return new ComposeConfig(id);

        ComposeConfig config = null;
        try (FileInputStream writer = new FileInputStream(file);
             InputStreamReader reader = new InputStreamReader(writer,"utf-8")) {
            config = new GsonBuilder().create().fromJson(reader, ComposeConfig.class);
        }catch (Exception ex){
        }

        return config != null ? config : new ComposeConfig(id);
    }

    private static ComposeConfig instance;

    /**
     * The first call reads the file; later calls never re-read it, even if save or another writer
     * changes it.
     */
    public final static ComposeConfig getInstance(){
        if(instance == null)
            instance = load("");
        return instance;
    }

    public ParagraphStyle getParagraph(){
        return paragraph;
    }


    public void save(){
        File file = AppContext.getComposeConfigFile();
        try {
            // The old file is deleted and recreated before writing; any failure along the way is
            // only printed, so the caller is not told the save failed.
            file.delete();
            file.createNewFile();
            try (FileOutputStream writer = new FileOutputStream(file);
                 OutputStreamWriter outputWriter=new OutputStreamWriter(writer,
                    "utf-8")) {
                new Gson().toJson(this, outputWriter);
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }

    }

}
