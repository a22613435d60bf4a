package com.fr.dialog.core;

import com.fr.base.Inter;
import com.fr.report.cellElement.Formula;
import com.fr.report.parameter.Parameter;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A modal dialog that asks for the values of parameters: one text field per parameter, filled
 * with its current value. getReturnValue is OK_OPTION after OK and CANCEL_OPTION otherwise;
 * update gives the values typed, by parameter name.
 */
public class ParameterInputDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	public static final int OK_OPTION = 0;
	public static final int CANCEL_OPTION = 1;

	private Parameter[] parameters;
	private JTextField[] fields;
	private int returnValue = CANCEL_OPTION;

	private ParameterInputDialog(Window owner, Parameter[] parameters) {
		super(owner, Inter.getLocText("Parameters"), Dialog.ModalityType.APPLICATION_MODAL);
		this.parameters = parameters == null ? new Parameter[0] : parameters;
		this.fields = new JTextField[this.parameters.length];

		JPanel fieldPane = new JPanel(new GridBagLayout());
		fieldPane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 4, 2, 4);
		for (int i = 0; i < this.parameters.length; i++) {
			fields[i] = new JTextField(initialText(this.parameters[i]), 20);
			c.gridy = i;
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			fieldPane.add(new JLabel(this.parameters[i].getName() + ":"), c);
			c.gridx = 1;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			fieldPane.add(fields[i], c);
		}

		JButton okButton = new JButton(Inter.getLocText("OK"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				returnValue = OK_OPTION;
				dispose();
			}
		});
		JButton cancelButton = new JButton(Inter.getLocText("Cancel"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				returnValue = CANCEL_OPTION;
				dispose();
			}
		});
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				returnValue = CANCEL_OPTION;
			}
		});
		JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPane.add(okButton);
		buttonPane.add(cancelButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fieldPane, BorderLayout.CENTER);
		getContentPane().add(buttonPane, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Shows the dialog and waits until it is closed.
	 */
	public static ParameterInputDialog showWindow(Window owner, Parameter[] parameters) {
		ParameterInputDialog dialog = new ParameterInputDialog(owner, parameters);
		dialog.setVisible(true);
		return dialog;
	}

	public int getReturnValue() {
		return returnValue;
	}

	/**
	 * The text a field starts with: a formula's own text (e.g. "=today()"), else the value's.
	 */
	private static String initialText(Parameter parameter) {
		Object value = parameter.getValue();
		if (value instanceof Formula) {
			return ((Formula) value).getContent();
		}
		return parameter.valueToString();
	}

	/**
	 * @return by the name of each parameter, the text typed in its field; a field left as it
	 *         started gives the parameter's own value (of its own type, a formula staying a
	 *         formula to be evaluated by the execution).
	 */
	public Map update() {
		Map map = new HashMap();
		for (int i = 0; i < parameters.length; i++) {
			String text = fields[i].getText();
			if (text.equals(initialText(parameters[i])) && parameters[i].getValue() != null) {
				map.put(parameters[i].getName(), parameters[i].getValue());
			} else {
				map.put(parameters[i].getName(), text);
			}
		}
		return map;
	}
}
