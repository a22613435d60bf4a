FR.start({sessionID: "${sessionID}", type: "${panel_type}", paramPane: ${__pi__}, panel: ${panel_config}, toolbars: ${toolbar_conf}}, function(FR, $, panel) {
${loading}
});
