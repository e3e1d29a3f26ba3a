report_data(id(comp1800,LEC,1,[standard,evn]),5,1,0,0,2,0,0).
report_data(id(math1610,LEC,1),4,2,1,0,0,0,1).
