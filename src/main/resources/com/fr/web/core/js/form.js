/*
 * rtype form (op=form, op=sheet): one sheet at a time, op=form_content&reportIndex, its widgets
 * (td[widget]) made by FR.initWidgets. The form's values are the widgets' values by name;
 * Commit2DBJavaScript calls this.options.form.dbCommit({xmlconf, callback}) -> op=write_dbcommit.
 */
panel.contentParams = function(pn) {
	return {op: "form_content", reportIndex: panel.reportIndex};
};
panel.widgetValues = function() {
	var values = {};
	panel.$content.find("[widget]").each(function() {
		var conf = FR.evalJSON($(this).attr("widget")), $in = $(this).find("input,select,textarea");
		if (conf.widgetName && $in.length) {
			values[conf.widgetName] = $in.first().val();
		}
	});
	return values;
};
panel.dbCommit = function(conf) {
	$.post(FR.servletURL, {op: "write_dbcommit", sessionID: panel.sessionID, reportIndex: panel.reportIndex,
			xmlconf: conf.xmlconf, dependence: JSON.stringify(panel.widgetValues())}, function(text) {
		if (conf.callback) {
			conf.callback(FR.evalJSON(text));
		}
	}, "text");
};
