/*
 * Loads a SQL config file, chosen by database type, into a HashVO whose attribute names are entry
 * labels and whose values are SQL text. It then serves those entries as toolbar buttons, item
 * names and SQL strings. A line starting with "#" opens a new entry, and an "@@" in that line
 * separates two labels, with the English environment taking the part after it. getSql fills
 * "[field]" placeholders from a selected row through the recursive replace. Only the int
 * constructor loads a file; the no-argument one leaves the config empty.
 */
package nc.monitor.ui.db;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import nc.monitor.pub.HashVO;
import nc.monitor.pub.Toolkit;
import nc.ui.pub.ButtonObject;
import nc.ui.pub.lang.LangResUtil;

public class DBConfig
{
    private HashVO voSql = new HashVO();
    private int dbtype;

    public DBConfig()
    {
    };

    public ButtonObject[] getButtons()
    {
        String[] names = voSql.getAttributeNames();
        // The first attribute name is skipped, so an empty config gives no buttons.
        ButtonObject bos[] = new ButtonObject[Math.max(names.length - 1, 0)];
        // Button i-1 takes names[i], so with names a, b, c the buttons are b and c, each built
        // with the same name in all three constructor arguments.
        for (int i = 1; i < bos.length + 1; i++)
        {
            bos[i - 1] = new ButtonObject(names[i], names[i], names[i]);
        }
        return bos;
    }

    public String[] getItems()
    {
        String[] names = voSql.getAttributeNames();

        return names;
    }

    public String getSql(String btnName, HashVO voSelRow)
    {
        // With no selected row the stored text is returned unchanged, placeholders included.
        String preSql = voSql.getStringValue(btnName);
        if (voSelRow == null)
        {
            return preSql;
        }

        if (preSql == null)
        {
            return null;
        }
        return replace(preSql, voSelRow);
    }

    public String replace(String src, HashVO vo)
    {
        if (src == null)
        {
            return src;
        }
        // Replaces the first "[...]" placeholder with the row's value for that field and recurses
        // until none remain; for example, "where id=[pk]" with pk "7" becomes "where id=7".
        int ibegin = src.indexOf("[");
        if (ibegin < 0)
        {
            return src;
        }
        else
        {
            int iend = src.indexOf("]");
            String fld = src.substring(ibegin + 1, iend);
            String value = vo.getStringValue(fld);
            src = src.substring(0, ibegin) + value + src.substring(iend + 1, src.length());
            return replace(src, vo);
        }
    }

    public DBConfig(int dbtype)
    {
        this.dbtype = dbtype;
        load();
    }

    private void load()
    {
        try
        {
            String fld = null;
            String value = "";
            BufferedReader br = new BufferedReader(new FileReader(new File(getFileName())));
            String line = null;
            while ((line = br.readLine()) != null)
            {
                // A "#" line first stores the entry collected so far, then takes the new label;
                // for "#A@@B" the English environment uses "B" and any other uses "A".
                if (line.startsWith("#"))
                {
                    if (fld != null)
                    {
                        voSql.setAttributeValue(fld, value);
                    }
                    if (line.indexOf("@@") > -1)
                    {
                        if (LangResUtil.getInstance().isEngEnv())
                        {
                            int begin = line.indexOf("@@") + 2;
                            fld = line.substring(begin, line.length());
                        }
                        else
                        {
                            int end = line.indexOf("@@");
                            fld = line.substring(1, end);
                        }
                    }
                    else
                    {
                        fld = line.substring(1, line.length());
                    }
                    value = "";
                    continue;
                }
                // Body lines are joined with no separator, so SQL split across lines must carry
                // its own spacing.
                value += line;
            }
            // An entry is saved when the next "#" line starts, so each file ends with a lone "#".
            br.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static final void main(String[] args)
    {

    }

    public String getFileName()
    {
        String path = System.getProperty("basedir");
        path = Toolkit.isEmpty(path) ? "." : path;
        // dbtype 0, 1, 2 and 9 each pick their own file under conf/sql in the basedir property, or
        // under "." when it is empty; any other value falls back to fixsql.cfg.
        if (dbtype == 0)
        {
            return path + "/conf/sql/fixsql.cfg";
        }
        else if (dbtype == 1)
        {
            return path = path + "/conf/sql/fixsql_db2.cfg";
        }
        else if (dbtype == 2)
        {
            return path + "/conf/sql/fixsql_sqlserver.cfg";
        }
        else if (dbtype == 9)
        {
            return path + "/conf/sql/LogDBSql.cfg";
        }
        return path + "/conf/sql/fixsql.cfg";
    }

    public int getDbtype()
    {
        return dbtype;
    }

    public void setDbtype(int dbtype)
    {
        this.dbtype = dbtype;
    }

}
