/*
 * Checks that EditCore pairs columns with parameters by position, giving the key the parameter
 * "id" from its own slot even when the key column is listed second.
 */
package com.caldavia.platform2.logic;

import static org.junit.Assert.assertEquals;

import example.NoteApp;

import org.junit.Test;

public class LogicEditTest {

    @Test
    public void keyListedAfterAnotherColumnTakesItsOwnParameter() {
        LogicEdit.EditCore core = new LogicEdit.EditCore(NoteApp.Note.getTable(),
                new String[] { "note_title", "note_id" }, new String[] { "title", "id" });
        assertEquals("id", core.pkParam);
        assertEquals("title", core.getParamByColName("note_title"));
        assertEquals("note_id", core.getColumnByParam("id").name);
    }
}
