package com.albevan.equinox.library;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SqlParser
{
    /**
     * Parse an SQL file including multiple statements from an asset.
     * @param fileName path to the SQL file from assets
     * @param manager the AssetManager to use to load files
     * @return the list of SQL statements parsed from the file
     * @throws IOException when the file can't be opened or read
     */
    public static List<String> parseSqlFile(String fileName, AssetManager manager) throws IOException
    {
        InputStream inputStream = manager.open(fileName);
        try {
        	return parseSqlFile(inputStream);
        } finally {
            inputStream.close();
        }
    }

    /**
     * Parse an SQL file including multiple statements.
     * @param stream a stream to read from
     * @return the list of SQL statements parsed from the file
     * @throws IOException when the stream can't be read
     */
    public static List<String> parseSqlFile(InputStream stream) throws IOException
    {
        return splitSqlScript(removeComments(stream), ';');
    }

    private static String removeComments(InputStream stream) throws IOException
    {
        StringBuilder result = new StringBuilder();
        InputStreamReader inputReader = new InputStreamReader(stream);
        try {
            BufferedReader reader = new BufferedReader(inputReader);
            try {
                String commentState = null;
                String line;
                while ((line = reader.readLine()) != null)
                {
                    line = line.trim();
                    if (commentState == null)
                    {
                        if (line.startsWith("/*"))
                        {
                            if (!line.endsWith("*/")) {
                                commentState = "/*";
                            }
                        }
                        else if (line.startsWith("{"))
                        {
                            if (!line.endsWith("}"))
                            {
                                commentState = "{";
                            }
                        }
                        else if (!line.startsWith("--") && !line.equals(""))
                        {
                            result.append(line).append('\n');
                        }
                    }
                    else if (commentState.equals("/*"))
                    {
                        if (line.endsWith("*/")) {
                            commentState = null;
                        }
                    }
                    else if (commentState.equals("{"))
                    {
                        if (line.endsWith("}")) {
                            commentState = null;
                        }
                    }
                }
            }
            finally {
                reader.close();
            }
        }
        finally {
            inputReader.close();
        }
        return result.toString();
    }

    private static List<String> splitSqlScript(String script, char delim) {
        List<String> statements = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        boolean inLiteral = false;
        char[] content = script.toCharArray();
        for (int i = 0; i < script.length(); i++) {
            if (content[i] == '\'')
            	inLiteral = !inLiteral;
            if (content[i] == delim && !inLiteral) {
                if (sb.toString().trim().length() > 0) {
                    statements.add(sb.toString().trim());
                    sb = new StringBuilder();
                }
            } else {
                sb.append(content[i]);
            }
        }
        if (sb.toString().trim().length() > 0) {
            statements.add(sb.toString().trim());
        }
        return statements;
    }
}
