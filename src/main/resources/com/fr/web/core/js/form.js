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
			var v = $in.first().is(":checkbox") ? $in.first().prop("checked") : $in.first().val();
			values[conf.widgetName] = $.isArray(v) ? v.join(",") : v;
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

/*
 * The form's widget types the page does not have yet: lists whose items come from the widget's
 * widgetUrl (op=widget, the values of the other widgets as dependence), a check box, and the form's
 * submit (its values as the report's parameters, then the report again) and reset buttons.
 */
if (!FR.widgetTypes.combo) {
	FR.ListEditor = function(conf) {
		FR.Widget.call(this, conf);
		var self = this;
		this.$element = $("<span class='fr-editor'/>");
		this.$editorComponent = $(conf.type === "checkboxgroup" ? "<select multiple='multiple'/>" : "<select/>").appendTo(this.$element);
		this.$editorComponent.change(function(e) {
			self.fire("afteredit", e);
		});
		this.reload();
	};
	FR.ListEditor.prototype = $.extend({}, FR.Editor.prototype, {
		reload: function() {
			var self = this, $sel = this.$editorComponent, v = this.options.value;
			$.ajax({url: this.options.widgetUrl, data: {dependence: JSON.stringify(panel.widgetValues())}, dataType: "text",
				success: function(text) {
					$sel.empty();
					$.each(FR.evalJSON(text), function(i, item) {
						$("<option/>").val(item.value).text(item.text).appendTo($sel);
					});
					if (v != null) {
						$sel.val(String(v));
					}
				}});
		},
		getValue: function() {
			var v = this.$editorComponent.val();
			return $.isArray(v) ? v.join(",") : v;
		}
	});
	FR.CheckBox = function(conf) {
		FR.Editor.call(this, conf);
		this.$editorComponent.attr("type", "checkbox").prop("checked", conf.value === true || conf.value === "true");
	};
	FR.CheckBox.prototype = $.extend({}, FR.Editor.prototype, {
		getValue: function() {
			return this.$editorComponent.prop("checked");
		}
	});
	FR.FormButton = function(conf) {
		FR.Button.call(this, conf);
		this.on("click", function() {
			if (conf.type === "formreset") {
				panel.gotoPage(1);
			} else {
				panel.applyParameters(panel.widgetValues());
			}
		});
	};
	FR.FormButton.prototype = FR.Button.prototype;
	$.extend(FR.widgetTypes, {combo: FR.ListEditor, radiogroup: FR.ListEditor, checkboxgroup: FR.ListEditor,
		tabletree: FR.ListEditor, checkbox: FR.CheckBox, datetime: FR.Editor, formsubmit: FR.FormButton, formreset: FR.FormButton});
}
