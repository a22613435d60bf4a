/*
 * rtype write (op=write): one sheet at a time, op=write_content&reportIndex. A cell with an editor
 * (td[editor]) is edited in place: a click gives an input (a list for editors with a dictionary,
 * whose items come from the editor's widgetUrl); changed values are kept until writeReport (the
 * Submit button) sends them with op=write_submit as the workbook XML SessionIDInfor.modifyCellElementValue reads.
 */
panel.contentParams = function(pn) {
	return {op: "write_content", reportIndex: panel.reportIndex};
};
panel.changes = {};
panel.currentCell = null;

/* the XML of the changed cells: <WorkBook><Report name="reportIndex"><CellElementList><C c r><O t>v</O></C>... */
panel.changesXML = function() {
	var esc = function(s) {
		return String(s).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;").replace(/"/g, "&quot;");
	};
	var xml = "<WorkBook>", any = false;
	$.each(panel.changes, function(index, cells) {
		xml += "<Report class=\"com.fr.report.WorkSheet\" name=\"" + index + "\"><CellElementList>";
		$.each(cells, function(key, v) {
			var cr = key.split(","), t = typeof v === "number" ? (v % 1 === 0 ? "I" : "D") : "S";
			xml += "<C c=\"" + cr[0] + "\" r=\"" + cr[1] + "\"><O t=\"" + t + "\">" + esc(v) + "</O></C>";
			any = true;
		});
		xml += "</CellElementList></Report>";
	});
	return any ? xml + "</WorkBook>" : "";
};

/* the value v for the cell at column c, row r (from 0) of the current sheet */
panel.setCellValue = function(c, r, v) {
	var cells = panel.changes[panel.reportIndex] || (panel.changes[panel.reportIndex] = {});
	if (typeof v === "string" && v !== "" && !isNaN(Number(v)) && /^-?[0-9.]+$/.test(v)) {
		v = Number(v);
	}
	cells[c + "," + r] = v;
	var $td = panel.$content.find("td[editor]").filter(function() {
		var conf = FR.evalJSON($(this).attr("editor"));
		return conf.location === FR.cellName(c, r);
	});
	$td.attr("cv", JSON.stringify(v)).text(v);
};

/* the value of the selected cell (ShowCellValue, the toolbar's editor) */
panel.setCurrentCellValue = function(v) {
	if (panel.currentCell) {
		panel.setCellValue(panel.currentCell.c, panel.currentCell.r, v);
	}
};

FR.cellName = function(c, r) {
	var s = "";
	for (c = c + 1; c > 0; c = Math.floor((c - 1) / 26)) {
		s = String.fromCharCode(65 + (c - 1) % 26) + s;
	}
	return s + (r + 1);
};

panel.edit = function($td) {
	var conf = FR.evalJSON($td.attr("editor")), m = /^([A-Z]+)([0-9]+)$/.exec(conf.location), c = 0;
	for (var i = 0; i < m[1].length; i++) {
		c = c * 26 + m[1].charCodeAt(i) - 64;
	}
	panel.currentCell = {c: c - 1, r: Number(m[2]) - 1};
	var cell = panel.currentCell, done = function(v) {
		panel.setCellValue(cell.c, cell.r, v);
	};
	var old = $td.attr("cv") ? FR.evalJSON($td.attr("cv")) : "";
	// ShowCellValue shows the selected cell's value (arguments[1])
	panel.fire("cellselect", old);
	if (/combo|radio|checkbox|tree/i.test(conf.type || "")) {
		$.getJSON(conf.widgetUrl, function(items) {
			var $sel = $("<select/>");
			$.each(items, function(i, item) {
				var value = item.value !== undefined ? item.value : item;
				$("<option/>").val(value).text(item.text !== undefined ? item.text : value).appendTo($sel);
			});
			$sel.val(old).change(function() { done($sel.val()); });
			$td.empty().append($sel);
			$sel.focus();
		});
	} else {
		var $in = $("<input type='text'/>").val(old);
		$in.blur(function() { done($in.val()); }).keydown(function(e) {
			if (e.keyCode === 13) { $in.blur(); }
		});
		$td.empty().append($in);
		$in.focus();
	}
};

panel.on("afterload", function() {
	panel.$content.find("td[editor]").click(function() {
		if (!$(this).find("input,select").length) {
			panel.edit($(this));
		}
	});
});

panel.post = function(op, extra, callback) {
	$.post(FR.servletURL, $.extend({op: op, sessionID: panel.sessionID, reportIndex: panel.reportIndex}, extra), function(text) {
		var answer = FR.evalJSON(text);
		if (callback) {
			callback(answer);
		} else if (!answer.success) {
			alert(answer.message || "failed");
		}
	}, "text");
};

panel.verifyReport = function() {
	panel.post("write_verify", {xml: panel.changesXML()}, function(answer) {
		panel.changes = {};
		alert(answer.success ? "OK" : answer.message);
	});
};

panel.writeReport = function() {
	panel.post("write_submit", {xml: panel.changesXML()}, function(answer) {
		if (answer.success) {
			panel.changes = {};
			panel.fire("aftersubmit");
			panel.gotoPage(1);
		} else {
			alert(answer.message || "failed");
		}
	});
};

/* SubmitForcibly: submit without the check */
panel.writeReportForcibly = function() {
	panel.post("write_submit", {xml: panel.changesXML(), forcibly: "true"}, function(answer) {
		if (answer.success) {
			panel.changes = {};
			panel.gotoPage(1);
		} else {
			alert(answer.message || "failed");
		}
	});
};

/* ImportExcelData: the values of a chosen Excel file go into the editable cells at the same places */
panel.importExcelData = function() {
	var $file = $("<input type='file' accept='.xls'/>").css("display", "none").appendTo(document.body);
	$file.change(function() {
		var data = new FormData();
		data.append("file", this.files[0]);
		panel.post("write_modify", {xml: panel.changesXML()}, function() {
			panel.changes = {};
			$.ajax({url: FR.servletURL + "?op=write_importexcel&sessionID=" + panel.sessionID, type: "POST", data: data,
				processData: false, contentType: false, dataType: "text", success: function() {
					$file.remove();
					panel.gotoPage(1);
				}});
		});
	});
	$file.click();
};

/* count records added below the selected cell's row (AppendColumnRow) */
panel.appendReportRC = function(count) {
	if (!panel.currentCell) {
		return;
	}
	var row = panel.currentCell.r;
	panel.post("write_modify", {xml: panel.changesXML()}, function() {
		panel.changes = {};
		var left = count || 1, next = function() {
			if (left-- <= 0) {
				panel.gotoPage(1);
				return;
			}
			panel.post("write_addrow", {row: row}, next);
		};
		next();
	});
};

panel.deleteReportRC = function() {
	if (panel.currentCell) {
		panel.post("write_delrow", {row: panel.currentCell.r}, function() { panel.gotoPage(1); });
	}
};

/* Commit2DBJavaScript: this.options.form.dbCommit({xmlconf, callback}) */
panel.dbCommit = function(conf) {
	panel.post("write_dbcommit", {xmlconf: conf.xmlconf, dependence: JSON.stringify(panel.widgetValues ? panel.widgetValues() : {})},
		function(answer) {
			if (conf.callback) {
				conf.callback(answer);
			}
		});
};
