/*
 * Defines the database monitor page: its toolbar, its right-click function list and a lazily
 * created DBEventHandler. DBConfig entries whose names start with "<link>" are split off from the
 * rest. The other entries become child buttons under the 监控 button, while the "<link>" ones head
 * the pop-up list, followed by five fixed functions. getPopFunctions and getDBConfig use the
 * DBConfig stored by setDbtype, whereas getButtons loads its own from dbtype.
 */
package nc.monitor.ui.db;

import java.util.ArrayList;

import javax.swing.Icon;

import nc.monitor.pub.Toolkit;
import nc.monitor.ui.pub.ClientEnv;
import nc.monitor.ui.pub.DefaultController;
import nc.monitor.ui.pub.DefaultEventHandler;
import nc.ui.pub.ButtonObject;
import nc.ui.pub.lang.LangResUtil;

public class DBController extends DefaultController
{
    private DBEventHandler handler = null;
    private int dbtype = 0;

    private DBConfig dbconfig = null;

    /*
     * (non-Javadoc)
     * 
     * @see nc.monitor.ui.pub.DefaultController#getButtons()
     */
    @Override
    public ButtonObject[] getButtons()
    {
        ButtonObject boview = this.getBtn( LangResUtil.getInstance().getRes( "监控" ) );
        // A fresh DBConfig is loaded from dbtype on every call, so the buttons reflect the file as
        // it is at that moment; dbtype is 0 until setDbtype changes it.
        ButtonObject[] btns = new DBConfig( dbtype ).getButtons();
        ArrayList<ButtonObject> al = new ArrayList<ButtonObject>();
        for ( int i = 0; i < btns.length; i++ )
        {
            if ( !btns[i].getName().startsWith( "<link>" ) )
            {
                al.add( btns[i] );
            }
        }
        btns = al.toArray( new ButtonObject[al.size()] );
        addChildButton( boview, btns );

        // Toolbar order is config, tool, the 监控 menu of SQL entries, 执行, 格式化, 清空 and exit, the
        // same in either branch.
        if ( ClientEnv.getInstance().isDebug() )
        {
            return new ButtonObject[] { BOCONFIG, BOTOOL, boview, this.getBtn( LangResUtil.getInstance().getRes( "执行" ) ),
                    this.getBtn( LangResUtil.getInstance().getRes( "格式化" ) ), this.getBtn( LangResUtil.getInstance().getRes( "清空" ) ), BOEXIT };
        }
        else
        {
            return new ButtonObject[] { BOCONFIG, BOTOOL, boview, this.getBtn( LangResUtil.getInstance().getRes( "执行" ) ),
                    this.getBtn( LangResUtil.getInstance().getRes( "格式化" ) ), this.getBtn( LangResUtil.getInstance().getRes( "清空" ) ), BOEXIT };
        }
    }

    @Override
    public DefaultEventHandler getEventHandler()
    {
        if ( handler == null )
        {
            handler = new DBEventHandler();
        }
        return handler;
    }

    public String[] getPopFunctions()
    {
        String[] funcs = dbconfig.getItems();
        ArrayList<String> al = new ArrayList<String>();
        for ( int i = 0; i < funcs.length; i++ )
        {
            if ( funcs[i].startsWith( "<link>" ) )
            {
                al.add( funcs[i] );
            }
        }
        funcs = al.toArray( new String[al.size()] );

        // Five slots are reserved after the "<link>" entries; for example, two link entries give
        // seven functions, with 联查线程 at index 2 and 详细 at index 6.
        String[] functions = new String[funcs.length + 5];
        System.arraycopy( funcs, 0, functions, 0, funcs.length );

        functions[functions.length - 5] = LangResUtil.getInstance().getRes( "联查线程" );
        functions[functions.length - 4] = LangResUtil.getInstance().getRes( "导出sql" );
        functions[functions.length - 3] = LangResUtil.getInstance().getRes( "导出xml" );
        functions[functions.length - 2] = LangResUtil.getInstance().getRes( "导出文本" );
        functions[functions.length - 1] = LangResUtil.getInstance().getRes( "详细" );
        return functions;
    }

    /*
     * (non-Javadoc)
     * 
     * @see nc.monitor.ui.pub.DefaultController#getIcon()
     */
    @Override
    public Icon getIcon()
    {
        return Toolkit.getIcon( "image/database.png" );
    }

    /**
     * Loads the file for the new type into the stored DBConfig, which getPopFunctions and
     * getDBConfig then use.
     */
    public void setDbtype( int idbtype )
    {
        this.dbtype = idbtype;
        dbconfig = new DBConfig( idbtype );
    }

    public DBConfig getDBConfig()
    {
        return dbconfig;
    }

    public int getDbtype()
    {
        return dbtype;
    }

}
