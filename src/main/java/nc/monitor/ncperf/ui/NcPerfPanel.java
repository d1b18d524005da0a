/*
 * Form for entering database type, version, OS, bitness and physical memory in GB. On confirm it
 * checks the memory, packs the inputs into a DbParamVo and asks the IDbPerfAdvice that the factory
 * picks for the type for advice rows. It shows those rows in the handler's footer table. Choosing
 * a type other than Oracle disables the Oracle-only inputs through itemStateChanged.
 */
package nc.monitor.ncperf.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import nc.monitor.pub.HashVO;

public class NcPerfPanel extends JPanel implements ActionListener,ItemListener{
	private JComboBox dbType = null;
	private JComboBox dbVersion = null;
	private JCheckBox dbNum = null;
	private JComboBox osType = null;
	private JTextField Mem;
	private NcPerfEventHandler handler = null;
	private JButton okbtn = null;
	private JCheckBox viewtype = null;
	

	public NcPerfPanel(NcPerfEventHandler handler){
		this.handler = handler;
		// With a null layout each component below is placed only by its setBounds call, so moving
		// one needs new coordinates.
		setLayout(null);
		
		JLabel lblNewLabel = new JLabel("数据库类型：");
		lblNewLabel.setBounds(176, 32, 77, 15);
		add(lblNewLabel);
		
		JLabel label_1 = new JLabel("数据库版本：");
		label_1.setBounds(379, 32, 77, 15);
		add(label_1);
		
		JLabel label_3 = new JLabel("物理内存：");
		label_3.setBounds(390, 80, 60, 15);
		add(label_3);
		
		String[] dbtype = {"Oracle","SqlServer"};
		dbType = new JComboBox(dbtype);
		dbType.setBounds(249, 28, 90, 23);
		add(dbType);
		dbType.addItemListener(this);
		
		String[] dbversions = {"12c","11g","10g"};
		dbVersion = new JComboBox(dbversions);
		dbVersion.setBounds(452, 28, 90, 23);
		add(dbVersion);
		
		Mem = new JTextField();
		Mem.setBounds(452, 77, 66, 21);
		add(Mem);
		Mem.setColumns(10);
		
		JLabel label_4 = new JLabel("G");
		label_4.setBounds(531, 80, 27, 15);
		add(label_4);
		
		JLabel label_5 = new JLabel("操作系统类型：");
		label_5.setBounds(163, 80, 90, 15);
		add(label_5);
		
		String[] ostype = {"Linux","Unix","Windows"};
		osType = new JComboBox(ostype);
		osType.setBounds(249, 76, 90, 23);
		add(osType);
		
		okbtn = new JButton("确定");
		okbtn.setBounds(413, 134, 77, 25);
		okbtn.addActionListener(this);
		this.add(okbtn);
		
		dbNum = new JCheckBox("是否64位");
		dbNum.setBounds(587, 28, 103, 23);
		dbNum.setSelected(true);
		this.add(dbNum);
		
		viewtype = new JCheckBox("是否只显示turning_sql");
		viewtype.setBounds(587, 76, 173, 23);
		this.add(viewtype);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		int physicalMem;
		DbParamVo vo;
		HashVO[] vos;
		if(e.getSource().equals(okbtn)){
			String dbtype = (String)dbType.getSelectedItem();
			String dbversion = (String)dbVersion.getSelectedItem();
			String os = (String)osType.getSelectedItem();
			boolean is64 = dbNum.isSelected();
			String mem = this.Mem.getText();
			// Memory is checked only when the type is not SqlServer, so for SqlServer the typed
			// text goes into the DbParamVo unchecked.
			if(!dbtype.equalsIgnoreCase("sqlserver")){
				try{
				  physicalMem = Integer.parseInt(mem);
				}catch(Exception ex){
					JOptionPane.showMessageDialog(this, "输入物理内存必须输入数字");
					return;
				}
				// Worked limits: 2 is rejected, 3 is accepted in either mode, and 4 is accepted
				// only when the 64-bit box is ticked, since 32-bit allows at most 3.
				if(physicalMem <=2){
					JOptionPane.showMessageDialog(this, "物理内存小于2GB，不符合最低内存要求");
					return;
				}else{
					if(!is64){
						if(physicalMem>3){
						  JOptionPane.showMessageDialog(this, "32位数据库最多只能分配的内存为3G");
						  return;
						}
					}
				}
			}
			
			vo = new DbParamVo();
			vo.setDbtype(dbtype);
			vo.setDbnum(is64);
			vo.setOs(os);
			vo.setMem(mem);
			vo.setDbversion(dbversion);
			
			IDbPerfAdvice advice = DbPerfFactory.getInstance().createDbPerfAdvice(dbtype);
			try {
				vos = advice.getDbPerfAdvice(vo);
				
				// An empty model and reset column widths clear the previous result before the new
				// rows are loaded.
				handler.getFoottablepane().getTable().getJTable().setModel(new DefaultTableModel()); 
				handler.getFoottablepane().getTable().setColWidthInit(false);
				boolean isonlyshowsql = viewtype.isSelected();
				if(isonlyshowsql){
					// The first row's visible attribute names are applied to every row, and each
					// attribute other than turning_sql is passed to setHideAttributeValue.
					String[] attrs = vos[0].getShowAttributeNames();
					
					for(HashVO vo1:vos){
						for(String str:attrs){
							if(!str.equalsIgnoreCase("turning_sql"))
									vo1.setHideAttributeValue(str, vo1.getAttributeValue(str));
						}
					}
				}
				handler.getFoottablepane().updateVosCurIdx(vos);
			
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			

		}
			
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if(e.getSource().equals(dbType)){
			String dbtype = (String)dbType.getSelectedItem();
			// Only two types are offered, so any non-Oracle choice is SqlServer and disables all
			// four Oracle-only inputs. Both select and deselect events land here, and each reads
			// the current selection, so the outcome is the same.
			if(!dbtype.equalsIgnoreCase("oracle")){
				this.dbVersion.setEnabled(false);
				this.osType.setEnabled(false);
				this.dbNum.setEnabled(false);
				if(dbtype.equalsIgnoreCase("sqlserver")){
				this.Mem.setEnabled(false);
				}else{
					this.Mem.setEnabled(true);
				}
			}else{
				this.dbVersion.setEnabled(true);
				this.osType.setEnabled(true);
				this.dbNum.setEnabled(true);
				this.Mem.setEnabled(true);
			}
			
		}
		
	}
}
