/*
 * The report page's client: the content panel of each report session (FR.SessionMgr.get(sessionID)),
 * its toolbar, the widgets the server's script names, hyperlinks and the print, export and dialog
 * actions of the toolbar buttons. Served in the script bundle of op=emb, rendered with the servlet's URL.
 */
var FR = window.FR || {};
(function($) {
	FR.servletURL = "${servletURL}";

	FR.url = function(params) {
		return FR.servletURL + "?" + $.param(params);
	};

	/* a small event mixin: on(name, fn, scope, once) and fire(name, args...) */
	var Observable = {
		on: function(name, fn, scope, once) {
			this._ls = this._ls || {};
			(this._ls[name] = this._ls[name] || []).push({fn: fn, scope: scope || this, once: once});
		},
		fire: function(name) {
			var ls = this._ls && this._ls[name];
			if (!ls) {
				return;
			}
			var args = $.makeArray(arguments);
			args[0] = {type: name};
			var keep = [];
			for (var i = 0; i < ls.length; i++) {
				ls[i].fn.apply(ls[i].scope, args);
				if (!ls[i].once) {
					keep.push(ls[i]);
				}
			}
			this._ls[name] = keep;
		}
	};

	/* ---------------- widgets ---------------- */
	FR.Widget = function(conf) {
		this.options = conf;
		this.$element = $("<span/>").addClass("fr-widget");
	};
	$.extend(FR.Widget.prototype, Observable, {
		init: function() {
			var self = this, ls = this.options.listeners || [];
			for (var i = 0; i < ls.length; i++) {
				(function(l) {
					var target = l.target || self;
					target.on(l.eventName, function() {
						if (!self.disabled || l.eventName !== "click") {
							return l.action.apply(self, arguments);
						}
					}, self, l.once);
				})(ls[i]);
			}
			if (this.options.disabled === true) {
				this.disable();
			}
			if (this.options.invisible) {
				this.$element.hide();
			}
		},
		enable: function() {
			this.disabled = false;
			this.$element.removeClass("fr-disabled");
			this.$editorComponent && this.$editorComponent.attr("disabled", false);
		},
		disable: function() {
			this.disabled = true;
			this.$element.addClass("fr-disabled");
		},
		setText: function(t) {
			this.$element.text(t);
		},
		setValue: function(v) {
			this.setText(v);
		},
		getValue: function() {
			return this.$element.text();
		}
	});

	FR.Button = function(conf) {
		FR.Widget.call(this, conf);
		var self = this;
		this.$element = $("<button type='button' class='fr-btn'/>");
		var icon = conf.icon || "";
		if (icon.indexOf("css:") === 0) {
			$("<span class='fr-btn-icon'/>").addClass(icon.substring(4)).appendTo(this.$element);
		}
		$("<span class='fr-btn-text'/>").text(conf.text || "").appendTo(this.$element);
		this.$element.click(function(e) {
			if (!self.disabled) {
				self.fire("click", e);
			}
		});
	};
	FR.Button.prototype = $.extend({}, FR.Widget.prototype, {
		disable: function() {
			FR.Widget.prototype.disable.call(this);
			this.$element.attr("disabled", true);
		},
		enable: function() {
			FR.Widget.prototype.enable.call(this);
			this.$element.attr("disabled", false);
		},
		setText: function(t) {
			this.$element.find(".fr-btn-text").text(t);
		}
	});

	FR.Editor = function(conf) {
		FR.Widget.call(this, conf);
		var self = this;
		this.$element = $("<span class='fr-editor'/>");
		this.$editorComponent = $("<input type='text'/>").attr("style", conf.style || "").appendTo(this.$element);
		// the server may give a width without its unit (pixels)
		var width = /width:(\d+)(;|$)/.exec(conf.style || "");
		if (width) {
			this.$editorComponent.css("width", width[1] + "px");
		}
		if (conf.value != null) {
			this.$editorComponent.val(conf.value);
		}
		this.$editorComponent.keyup(function(e) {
			self.fire("afteredit", e);
		});
	};
	FR.Editor.prototype = $.extend({}, FR.Widget.prototype, {
		disable: function() {
			FR.Widget.prototype.disable.call(this);
			this.$editorComponent.attr("disabled", true);
		},
		setValue: function(v) {
			this.$editorComponent.val(v);
		},
		getValue: function() {
			var v = this.$editorComponent.val();
			return this.options.type === "number" && v !== "" && !isNaN(v) ? Number(v) : v;
		},
		setText: function(t) {
			this.setValue(t);
		}
	});

	FR.Label = function(conf) {
		FR.Widget.call(this, conf);
		this.$element = $("<span class='fr-label'/>").text(conf.value != null ? conf.value : "");
	};
	FR.Label.prototype = $.extend({}, FR.Widget.prototype);

	/* several widgets laid out in a table: each td with a widget attribute holds one */
	FR.Composite = function(conf) {
		FR.Widget.call(this, conf);
		this.$element = $("<span class='fr-composite'/>").html(conf.html || "");
		this.items = [];
	};
	FR.Composite.prototype = $.extend({}, FR.Widget.prototype, {
		init: function() {
			var self = this;
			this.$element.find("[widget]").each(function() {
				var w = FR.createWidget(FR.evalJSON($(this).attr("widget")));
				if (w) {
					$(this).append(w.$element);
					w.init();
					self.items.push(w);
				}
			});
			FR.Widget.prototype.init.call(this);
		}
	});

	/* a chart cell with several charts: shows one, switches with its buttons (op=chartselected) */
	FR.SimpleChart = function(conf, $td) {
		FR.Widget.call(this, conf);
		var self = this;
		this.$element = $("<div class='fr-chart'/>");
		var $bar = $("<div class='fr-chart-switch'/>").appendTo(this.$element);
		this.$view = $("<div class='fr-chart-view'/>").appendTo(this.$element);
		$.each(conf.items || [], function(i, item) {
			$("<a href='javascript:void(0)'/>").text(item.name || String(i + 1)).click(function() {
				self.select(i, true);
			}).appendTo($bar);
		});
		this.select(conf.selectedIndex || 0, false);
	};
	FR.SimpleChart.prototype = $.extend({}, FR.Widget.prototype, {
		select: function(i, tell) {
			var item = (this.options.items || [])[i];
			if (!item) {
				return;
			}
			this.$view.empty();
			if (item.isJS) {
				$("<iframe frameborder='0' scrolling='no'/>").attr("src", item.url)
					.css({width: this.options.chartWidth, height: this.options.chartHeight}).appendTo(this.$view);
			} else {
				var $img = $("<img/>").attr("src", item.url).attr("width", this.options.chartWidth)
					.attr("height", this.options.chartHeight).appendTo(this.$view);
				if (item.usemap) {
					$img.attr("usemap", item.usemap);
					this.$view.append(item.mapHtml);
				}
			}
			if (tell) {
				$.get(FR.servletURL, {op: "chartselected", chartPaintID: this.options.chartPaintID, value: i});
			}
		}
	});

	FR.widgetTypes = {
		button: FR.Button,
		number: FR.Editor,
		text: FR.Editor,
		label: FR.Label,
		composite: FR.Composite,
		simplechart: FR.SimpleChart
	};

	FR.evalJSON = function(text) {
		// the server's widget configurations carry functions, so they are evaluated as script
		return eval("(" + text + ")");
	};

	FR.createWidget = function(conf) {
		var Type = conf && FR.widgetTypes[conf.type];
		return Type ? new Type(conf) : null;
	};

	/* ---------------- the content panel of a report session ---------------- */
	FR.ContentPane = function(sessionID) {
		this.sessionID = sessionID;
		this.currentPageIndex = 0;
		this.reportTotalPage = 0;
		this.lgps = [];
		this.curLGP = {currentPageIndex: 0, reportTotalPage: 0};
		this.reportIndex = 0;
	};
	$.extend(FR.ContentPane.prototype, Observable, {
		/* the ajax parameters of page pn of the current sheet; set by the rtype's script (page.js ...) */
		contentParams: null,

		render: function($body) {
			this.$content = $("<div class='fr-content'/>").appendTo($body);
			if (this.sheets && this.sheets.length > 1 && (this.rtype === "view" || this.rtype === "write" || this.rtype === "form")) {
				var self = this, $tabs = $("<div class='fr-sheets'/>").insertBefore(this.$content);
				$.each(this.sheets, function(i, s) {
					$("<a href='javascript:void(0)'/>").text(s.title).click(function() {
						self.showSheet(i);
					}).appendTo($tabs);
				});
			}
			for (var i = 0; i < Math.max(1, this.sheets ? this.sheets.length : 1); i++) {
				this.lgps[i] = {currentPageIndex: 0, reportTotalPage: 0};
			}
			this.curLGP = this.lgps[0];
		},

		showSheet: function(i) {
			this.reportIndex = i;
			this.curLGP = this.lgps[i];
			this.fire("tabchange", i);
			this.gotoPage(this.curLGP.currentPageIndex || 1);
		},

		gotoPage: function(pn) {
			if (!this.contentParams) {
				return;
			}
			var self = this, params = $.extend({sessionID: this.sessionID}, this.contentParams(pn));
			$.ajax({url: FR.servletURL, data: params, cache: false, dataType: "html", success: function(html) {
				self.$content.html(html);
				FR.initWidgets(self.$content);
				self.fire("afterload");
			}});
		},
		totalPages: function() {
			return this.rtype === "view" ? this.curLGP.reportTotalPage : this.reportTotalPage;
		},
		current: function() {
			return this.rtype === "view" ? this.curLGP.currentPageIndex : this.currentPageIndex;
		},
		gotoFirstPage: function() {
			this.gotoPage(1);
		},
		gotoPreviousPage: function() {
			this.gotoPage(Math.max(1, this.current() - 1));
		},
		gotoNextPage: function() {
			var n = this.current() + 1, t = this.totalPages();
			this.gotoPage(t > 0 ? Math.min(n, t) : n);
		},
		gotoLastPage: function() {
			// a page number past the end gives the last page
			this.gotoPage(this.totalPages() > 0 ? this.totalPages() : 2147483647);
		},

		/* new parameter values: op=dialog_parameters, then the first page again */
		applyParameters: function(values) {
			var self = this;
			$.post(FR.servletURL, $.extend({op: "dialog_parameters", sessionID: this.sessionID}, values), function() {
				self.gotoPage(1);
			});
		},

		exportReport: function() {
			var self = this, $d = $("<div title='Export'/>");
			$.each(["pdf", "excel", "word", "svg", "csv", "text"], function(i, f) {
				$("<p/>").append($("<a/>").text(f).attr("href", self.exportURL(f))).appendTo($d);
			});
			$d.dialog({modal: true});
		},
		exportURL: function(format, extra) {
			return FR.url($.extend({op: "export", sessionID: this.sessionID, format: format}, extra));
		},
		exportReportToPDF: function() {
			window.location = this.exportURL("pdf");
		},
		exportReportToExcel: function() {
			window.location = this.exportURL("excel");
		},
		exportReportToWord: function() {
			window.location = this.exportURL("word");
		},
		pdfPrint: function() {
			window.open(this.exportURL("pdf", {isPDFPrint: true}));
		},
		printPreview: function() {
			window.open(FR.url({op: "printpreview", sessionID: this.sessionID}));
		},
		/* prints the pages as the server paints them (flash_getpageinfo, png_print) */
		flashPrint: function() {
			var sid = this.sessionID;
			$.get(FR.servletURL, {op: "flash_getpageinfo", sessionID: sid}, function(info) {
				var parts = $.trim(info).split(";"), n = parseInt(parts[0], 10) || 0;
				var w = window.open("", "_blank"), html = [];
				for (var i = 1; i <= n; i++) {
					html.push("<img style='display:block;page-break-after:always' src='" + FR.url({op: "png_print", sessionID: sid, pn: i}) + "'>");
				}
				w.document.write("<html><body onload='window.print()'>" + html.join("") + "</body></html>");
				w.document.close();
			});
		},
		print: function() {
			this.flashPrint();
		},
		appletPrint: function() {
			this.flashPrint();
		},
		serverPrint: function() {
			this.dialog("dialog_readPrintServerDialog", "Server print", {pn: this.current()});
		},
		pageSetup: function() {
			this.dialog("dialog_readPageSetupDialog", "Page setup", {reportIndex: this.reportIndex});
		},
		/* mails the report as an attachment: op=dialog_submitEmailDialog answers true or false */
		emailReport: function() {
			var self = this, $d = $("<div title='Email'/>"), $f = $("<form/>").appendTo($d);
			$("<input type='hidden' name='op' value='dialog_submitEmailDialog'/>").appendTo($f);
			$("<input type='hidden' name='sessionID'/>").val(this.sessionID).appendTo($f);
			$.each(["to", "cc", "bcc", "from", "subject"], function(i, n) {
				$("<p/>").append($("<label/>").text(n + " ")).append($("<input type='text' size='40'/>").attr("name", n)).appendTo($f);
			});
			$("<p/>").append($("<textarea name='message' rows='4' cols='40'/>")).appendTo($f);
			var $format = $("<select name='format'/>");
			$.each(["PDF", "Excel", "Word", "SVG", "CSV", "Text"], function(i, n) {
				$("<option/>").text(n).appendTo($format);
			});
			$("<p/>").append($format).append($("<input type='submit' value='Send'/>")).appendTo($f);
			$f.submit(function() {
				$.post(FR.servletURL, $f.serialize(), function(answer) {
					$d.find(".fr-dialog-answer").remove();
					$("<div class='fr-dialog-answer'/>").text($.trim(answer)).appendTo($d);
					self.fire("dialogsubmit", "dialog_submitEmailDialog", answer);
				});
				return false;
			});
			$d.dialog({modal: true, width: 460});
		},
		/* opens a dialog template of the server; its forms post to the op in their "op" field */
		dialog: function(op, title, params) {
			var self = this;
			$.get(FR.servletURL, $.extend({op: op, sessionID: this.sessionID}, params), function(html) {
				var $d = $("<div/>").attr("title", title).html(html);
				// delegated, so that a form's own onsubmit (pageSetup.html fills __parameters__) runs first
				$d.on("submit", "form", function() {
					var $f = $(this);
					$.post(FR.servletURL, $f.serialize(), function(answer) {
						$d.find(".fr-dialog-answer").remove();
						$("<div class='fr-dialog-answer'/>").text($.trim(answer)).appendTo($d);
						self.fire("dialogsubmit", $f.find("[name=op]").val(), answer);
					});
					return false;
				});
				$d.dialog({modal: true, width: 460});
			});
		}
	});

	FR.SessionMgr = {
		panels: {},
		get: function(sessionID) {
			return this.panels[sessionID] || (this.panels[sessionID] = new FR.ContentPane(sessionID));
		},
		define: function(sessionID, conf) {
			return $.extend(this.get(sessionID), conf);
		}
	};

	/* widgets written into content (td[widget]) */
	FR.initWidgets = function($root) {
		$root.find("[widget]").each(function() {
			var $td = $(this), conf = FR.evalJSON($td.attr("widget")), w = FR.createWidget(conf, $td);
			if (w) {
				// the panel of the widget's session, for scripts such as this.options.form.dbCommit(...)
				if (conf.sessionID) {
					w.options.form = FR.SessionMgr.get(conf.sessionID);
				}
				$td.empty().append(w.$element);
				w.init();
			}
		});
	};

	FR.renderToolbar = function(manager, $body) {
		var conf = manager.toolbarConf || {}, $bar = $("<div class='fr-toolbar'/>");
		if (manager.position === "south") {
			$bar.appendTo($body);
		} else {
			$bar.prependTo($body);
		}
		$.each(conf.items || [], function(i, item) {
			var w = FR.createWidget(item);
			if (w) {
				$bar.append(w.$element);
				w.init();
			}
		});
		return $bar;
	};

	/*
	 * Starts a report page: conf = {sessionID, type, toolbars, panel}; loading(FR, $, panel) runs the
	 * session's loading script (its sheets, parameters, and the rtype's script that sets
	 * panel.contentParams).
	 */
	FR.start = function(conf, loading) {
		var panel = FR.SessionMgr.get(conf.sessionID);
		panel.rtype = conf.type;
		$(function() {
			var $body = $(document.body);
			loading(FR, $, panel);
			panel.render($body);
			$.each(conf.toolbars || [], function(i, m) {
				FR.renderToolbar(m, $body);
			});
			panel.gotoPage(1);
		});
	};

	/* ---------------- hyperlinks ---------------- */
	FR.doHyperlink = function(event, links) {
		if (event && event.preventDefault) {
			event.preventDefault();
		}
		for (var i = 0; links && i < links.length; i++) {
			eval(links[i].data);
		}
	};

	FR.reportletURL = function(path, params) {
		return FR.url($.extend({reportlet: path}, params));
	};

	FR.doHyperlinkByGet = function(path, params, target, features) {
		var url;
		if (/^[a-z]+:\/\//i.test(path) || path.indexOf("?") >= 0 || path.indexOf(FR.servletURL) === 0) {
			url = path + (params && !$.isEmptyObject(params) ? (path.indexOf("?") >= 0 ? "&" : "?") + $.param(params) : "");
		} else {
			url = FR.reportletURL(path, params);
		}
		FR.openURL(url, target, features);
	};

	FR.doHyperlinkByPost = function(path, params, target, features) {
		var $f = $("<form method='post'/>").attr("action", FR.servletURL).attr("target", target || "_self");
		$("<input type='hidden' name='reportlet'/>").val(path).appendTo($f);
		$.each(params || {}, function(k, v) {
			$("<input type='hidden'/>").attr("name", k).val(v).appendTo($f);
		});
		$f.appendTo(document.body).submit();
	};

	FR.openURL = function(url, target, features) {
		if (!target || target === "_self") {
			window.location = url;
		} else {
			window.open(url, target, features || "");
		}
	};
})(jQuery);
